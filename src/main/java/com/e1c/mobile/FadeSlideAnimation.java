package com.e1c.mobile;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Moves the owner's handle from fromX to toX while the slide view fades: in for mode 0, out for
 * other modes (DeferredTask kind 7 makes it opaque again when the set ends).
 */
public final class FadeSlideAnimation extends Animation {
    public final float fromX, toX;
    public final int mode;
    public final AnimatedView owner;

    /** width is the content width that the handle crosses; the end points already hold it. */
    public FadeSlideAnimation(AnimatedView owner, float fromX, float toX, int width, int mode) {
        super();
        this.owner = owner;
        this.fromX = fromX;
        this.toX = toX;
        this.mode = mode;
    }

    @Override
    public final void applyTransformation(float interpolatedTime, Transformation t) {
        owner.handle.setX(fromX + interpolatedTime * (toX - fromX));
        owner.slideView.setAlpha(mode == 0 ? interpolatedTime : 1f - interpolatedTime);
    }
}
