package C;

import android.graphics.Insets;
import android.view.DisplayCutout;
import android.view.WindowInsets;

/**
 * Stand-in for an obfuscated support-library class: reads the platform's window insets by type
 * (the platform's type bits).
 */
public final class U_2 {
    public final WindowInsets insets;

    public U_2(WindowInsets insets) {
        this.insets = insets;
    }

    /** Whether the insets of the type are visible. */
    public boolean o(int type) {
        return insets.isVisible(type);
    }

    /** The insets of the type. */
    public v.d_2 f(int type) {
        Insets i = insets.getInsets(type);
        return new v.d_2(i.left, i.top, i.right, i.bottom);
    }

    /** The display cutout, or null. */
    public e_2 e() {
        DisplayCutout cutout = insets.getDisplayCutout();
        return cutout == null ? null : new e_2(cutout);
    }
}
