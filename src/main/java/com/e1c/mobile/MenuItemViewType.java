package com.e1c.mobile;

import android.view.Menu;
import android.view.MenuItem;

/**
 * Tells the panel's two kinds of menu items apart: alternate items are the ones added in the
 * alternative category (Menu.CATEGORY_ALTERNATIVE in their order).
 */
public final class MenuItemViewType {
  public static boolean isAlternate(MenuItem item) {
    return (item.getOrder() & Menu.CATEGORY_MASK) == Menu.CATEGORY_ALTERNATIVE;
  }
}
