package com.e1c.mobile;

/**
 * A size of the sliding panel's content view: offsetX is its width, offsetY its height.
 */
public final class PanelSize {
  public int offsetX, offsetY;
}
