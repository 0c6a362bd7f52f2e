package interpolator;

import android.view.animation.Interpolator;

/**
 * The ease-in-out curve 3t² - 2t³: slow at both ends, fastest in the middle.
 */
public class CustomInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        return input * input * (3 - 2 * input);
    }
}
