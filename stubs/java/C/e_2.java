package C;

import android.view.DisplayCutout;

/**
 * Stand-in for an obfuscated support-library class: the compat wrapper of a display cutout.
 */
public final class e_2 {
    public final DisplayCutout a;

    public e_2(DisplayCutout a) {
        this.a = a;
    }
}
