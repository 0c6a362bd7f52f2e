package com.e1c.mobile;

import android.graphics.RectF;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.e1c.mobile.anim.AnimationSet;

/**
 * Turns a view through the transformation from startRotation to endRotation degrees, keeping the
 * last applied angle in currentRotation.
 */
public final class RotateTransformAnimation extends Animation implements ExtendedAnimation {
    // Scratch for the view's bounds, from which the pivot is found.
    public static final RectF BOUNDS = new RectF();
    public IView view;
    public long nativeHandle;
    // The pivot's share of the view's half size from its top left: 1 turns it about its centre.
    public float factor;
    public float startRotation, endRotation;
    public float currentRotation;

    @Override
    public final boolean requiresLayout() {
        return false;
    }

    @Override
    public final void applyTransformation(float interpolatedTime, Transformation t) {
        currentRotation = (endRotation - startRotation) * interpolatedTime + startRotation;
        view.getBounds(BOUNDS);
        t.getMatrix().setRotate(currentRotation, BOUNDS.width() / 2 * factor, BOUNDS.height() / 2 * factor);
    }

    @Override
    public final int getChangeFlags() {
        return 0x20;
    }

    @Override
    public final void setNativeHandle(long nativeHandle) {
        this.nativeHandle = nativeHandle;
    }

    @Override
    public final void endAnimation(AnimationSet anim, boolean finished) {
        if (this.nativeHandle != 0) {
            ((View) anim.target).setRotation(anim.savedRotation);
            UIView.NativeOnAnimationEnd(this.nativeHandle, finished);
            this.nativeHandle = 0;
        }
    }
}
