/*
 * Animates the height of the owner's slide view from fromValue to toValue. When the owner is
 * bottom anchored, it also moves the view vertically and updates the owner's position.
 */
package com.e1c.mobile;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class ViewSlideAnimation extends Animation {
    public final int toValue, fromValue, mode;
    public final float offsetY;
    public final AnimatedView owner;

    public ViewSlideAnimation(AnimatedView owner, int toHeight, int fromHeight, float y, int mode) {
        super();
        this.owner = owner;
        this.toValue = toHeight;
        this.fromValue = fromHeight;
        this.offsetY = y;
        this.mode = mode;
    }

    @Override
    public final void applyTransformation(float interpolatedTime, Transformation t) {
        switch (mode) {
            case 0:
            {
                // Interpolates linearly, so going from 100 to 300 at time 0.5 gives 200. The cast
                // truncates toward zero.
                int targetHeight = (int) (interpolatedTime * (toValue - fromValue)) + fromValue;
                View slideView = owner.slideView;
                AnimatedView.setViewSize(slideView, slideView.getLayoutParams().width, targetHeight);
                if (owner.bottomAnchored) {
                    // Moves the view up from offsetY by the amount it has grown since the start.
                    slideView.setY(offsetY - (slideView.getHeight() - fromValue));
                    owner.updatePosition();
                }
                break;
            }
            default:
            {
                int targetHeight = fromValue + (int) (interpolatedTime * (toValue - fromValue));
                View slideView = owner.slideView;
                AnimatedView.setViewSize(slideView, slideView.getLayoutParams().width, targetHeight);
                if (owner.bottomAnchored) {
                    // Places the view so that its bottom edge sits at offsetY.
                    slideView.setY(offsetY - slideView.getHeight());
                    owner.updatePosition();
                }
            }
        }
    }
}
