package C;

import android.view.WindowInsets;

/**
 * Stand-in for an obfuscated support-library class: the compat wrapper of the window's insets.
 */
public final class V_2 {
    public final U_2 a;

    public V_2(WindowInsets insets) {
        a = new U_2(insets);
    }
}
