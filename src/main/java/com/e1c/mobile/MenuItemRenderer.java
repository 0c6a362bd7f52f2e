package com.e1c.mobile;

import android.content.Context;
import android.graphics.Color;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

/**
 * Builds the rows of the panel's menu list at a given width, reusing convertView when given:
 * an item as its icon and title, an alternate item as its title in grey.
 */
public final class MenuItemRenderer {
  private final Context context;

  public MenuItemRenderer(Context context) {
    this.context = context;
  }

  public View getItemView(MenuItem item, int width, View convertView) {
    TextView view = getTextView(item, width, convertView);
    view.setCompoundDrawablesRelativeWithIntrinsicBounds(item.getIcon(), null, null, null);
    return view;
  }

  public View getAlternateView(MenuItem item, int width, View convertView) {
    TextView view = getTextView(item, width, convertView);
    view.setTextColor(Color.GRAY);
    return view;
  }

  private TextView getTextView(MenuItem item, int width, View convertView) {
    TextView view = convertView != null ? (TextView) convertView : new TextView(context);
    view.setLayoutParams(new AbsListView.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
    view.setText(item.getTitle());
    return view;
  }
}
