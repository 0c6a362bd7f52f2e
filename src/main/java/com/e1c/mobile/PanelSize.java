package com.e1c.mobile;

/**
 * A size of the sliding panel's content view.
 */
public final class PanelSize {
  public int width, height;
}
