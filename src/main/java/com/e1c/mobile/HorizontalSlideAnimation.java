package com.e1c.mobile;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates slideView's width from fromValue to toValue. When the owner is laid out right to left,
 * the view is also moved horizontally according to mode, so that its right edge stays.
 */
public final class HorizontalSlideAnimation extends Animation {
    public final int toValue, fromValue, mode;
    public final float offsetX, rightX;
    public final AnimatedView owner;

    public HorizontalSlideAnimation(AnimatedView owner, int toWidth, int fromWidth, float x, float right, int mode) {
        super();
        this.owner = owner;
        this.toValue = toWidth;
        this.fromValue = fromWidth;
        this.offsetX = x;
        this.rightX = right;
        this.mode = mode;
    }

    @Override
    public final void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear and truncated, as in ViewSlideAnimation.
        int targetWidth = fromValue + (int) (interpolatedTime * (toValue - fromValue));
        View slideView = owner.slideView;
        AnimatedView.setViewSize(slideView, targetWidth, slideView.getLayoutParams().height);
        if (owner.isRtl()) {
            // Mode 0 shifts left by the growth since the start; other modes put the left edge at
            // rightX - width.
            slideView.setX(mode == 0 ? offsetX - (targetWidth - fromValue) : rightX - targetWidth);
        }
    }
}
