/*
 * Supplies menu list rows, drawing each MenuItem through the owner's itemRenderer at the owner's
 * expanded width and choosing a regular or alternate row with MenuItemViewType.isAlternate.
 */
package com.e1c.mobile;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

public final class MenuItemAdapter extends ArrayAdapter {
  public final AnimatedView owner;

  public MenuItemAdapter(AnimatedView owner, Context context) {
    super(context, 0);
    this.owner = owner;
  }

  @Override
  public final int getItemViewType(final int position) {
    MenuItem item = (MenuItem) getItem(position);
    // Returned types must stay below getViewTypeCount(). getView uses the same test to pick the
    // renderer, so a recycled convertView comes from a row of the same kind.
    return MenuItemViewType.isAlternate(item) ? 1 : 0;
  }

  @Override
  public final View getView(final int position, final View convertView, final ViewGroup parent) {
    MenuItem item = (MenuItem) getItem(position);
    int width = owner.expandedSize.width;
    if (MenuItemViewType.isAlternate(item)) {
      return owner.itemRenderer.getAlternateView(item, width, convertView);
    }
    return owner.itemRenderer.getItemView(item, width, convertView);
  }

  @Override
  public final int getViewTypeCount() {
    // Regular and alternate item views
    return 2;
  }
}
