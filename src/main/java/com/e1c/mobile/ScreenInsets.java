package com.e1c.mobile;

import android.graphics.Rect;
import android.os.Build;

/**
 * Window size and insets of each side, where each side includes the display cutout.
 */
public final class ScreenInsets {
    public final int topCutout;

    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    public final int width;
    public final int height;

    /**
     * All-zero insets, for when no window insets are available.
     */
    public ScreenInsets() {
        this.topCutout = 0;
        this.left = 0;
        this.top = 0;
        this.right = 0;
        this.bottom = 0;
        this.width = 0;
        this.height = 0;
    }
    
    public ScreenInsets(App activity, C.V_2 windowInsets) {
        int first = f0.b_2.a;
        Q1.c_2 c2 = f0.c_2.b;
        h2.h_2.e(c2, "it");
        Rect rect = c2.j(activity).a();

        this.topCutout = windowInsets.a.o(8) ? windowInsets.a.f(8).d : 0;

        this.width = rect.width();
        this.height = rect.height();
        
        v.d_2 insets = windowInsets.a.f(7);

        int left = insets.a;
        int top = insets.b;
        int right = insets.c;
        int bottom = insets.d;

        C.e_2 dc = windowInsets.a.e();

        // Each side takes the larger of the inset and the cutout's safe inset, e.g. inset top 24
        // and cutout top 80 give top 80. Below SDK 28 the cutout adds 0.
        if (dc != null) {
            left = Math.max(left, Build.VERSION.SDK_INT >= 28 ? C.d_2.d(dc.a) : 0);
            top = Math.max(top, Build.VERSION.SDK_INT >= 28 ? C.d_2.f(dc.a) : 0);
            right = Math.max(right, Build.VERSION.SDK_INT >= 28 ? C.d_2.e(dc.a) : 0);
            bottom = Math.max(bottom, Build.VERSION.SDK_INT >= 28 ? C.d_2.c(dc.a) : 0);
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
        return topCutout == ins.topCutout &&
                left == ins.left &&
                top == ins.top &&
                right == ins.right &&
                bottom == ins.bottom &&
                width == ins.width &&
                height == ins.height;
    }
}
