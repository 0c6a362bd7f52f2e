package Q1;

import android.graphics.Rect;

/**
 * Stand-in for an obfuscated window-library class: a window's metrics.
 */
public final class a_2 {
    private final Rect bounds;

    public a_2(Rect bounds) {
        this.bounds = bounds;
    }

    /** The window's current bounds. */
    public Rect a() {
        return bounds;
    }
}
