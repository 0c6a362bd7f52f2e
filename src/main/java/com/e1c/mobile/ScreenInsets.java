/*
 * Records the window size and the space the UI must keep clear on each side, so a change can be
 * detected with equals. Each side takes the larger of the system-bar inset and the display
 * cutout's safe inset. topCutout holds the on-screen keyboard's bottom inset. The no-argument form
 * is an all-zero value.
 */
package com.e1c.mobile;

import android.graphics.Rect;

import androidx.core.graphics.Insets;
import androidx.core.view.DisplayCutoutCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.window.layout.WindowMetricsCalculator;

public final class ScreenInsets {
    public final int topCutout;

    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    public final int width;
    public final int height;

    public ScreenInsets() {
        this.topCutout = 0;
        this.left = 0;
        this.top = 0;
        this.right = 0;
        this.bottom = 0;
        this.width = 0;
        this.height = 0;
    }
    
    public ScreenInsets(App activity, WindowInsetsCompat windowInsets) {
        // Bounds of the current window, from which width and height are taken.
        Rect rect = WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics(activity).getBounds();

        // Zero whenever the keyboard is hidden, whatever its last height was.
        this.topCutout = windowInsets.isVisible(WindowInsetsCompat.Type.ime()) ? windowInsets.getInsets(WindowInsetsCompat.Type.ime()).bottom : 0;

        this.width = rect.width();
        this.height = rect.height();
        
        Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

        int left = insets.left;
        int top = insets.top;
        int right = insets.right;
        int bottom = insets.bottom;

        DisplayCutoutCompat dc = windowInsets.getDisplayCutout();

        if (dc != null) {
            // Example: a 24 px status bar and a 32 px safe top inset give top 32.
            left = Math.max(left, dc.getSafeInsetLeft());
            top = Math.max(top, dc.getSafeInsetTop());
            right = Math.max(right, dc.getSafeInsetRight());
            bottom = Math.max(bottom, dc.getSafeInsetBottom());
        }

        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other)
            return true;
        if (other == null || getClass() != other.getClass())
            return false;

        ScreenInsets ins = (ScreenInsets) other;
        // Compares all seven fields, so a change in the keyboard or the window size alone makes
        // two values differ.
        return topCutout == ins.topCutout &&
                left == ins.left &&
                top == ins.top &&
                right == ins.right &&
                bottom == ins.bottom &&
                width == ins.width &&
                height == ins.height;
    }
}
