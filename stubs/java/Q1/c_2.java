package Q1;

import android.app.Activity;

/**
 * Stand-in for an obfuscated window-library class: computes an activity's window metrics.
 */
public final class c_2 {
    public a_2 j(Activity activity) {
        return new a_2(activity.getWindowManager().getCurrentWindowMetrics().getBounds());
    }
}
