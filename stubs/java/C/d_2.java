package C;

import android.view.DisplayCutout;

/**
 * Stand-in for an obfuscated support-library class: the safe insets of a display cutout.
 */
public final class d_2 {
    public static int c(DisplayCutout cutout) {
        return cutout.getSafeInsetBottom();
    }

    public static int d(DisplayCutout cutout) {
        return cutout.getSafeInsetLeft();
    }

    public static int e(DisplayCutout cutout) {
        return cutout.getSafeInsetRight();
    }

    public static int f(DisplayCutout cutout) {
        return cutout.getSafeInsetTop();
    }
}
