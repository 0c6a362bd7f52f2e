/*
 * Animates a view's alpha linearly for the engine: each frame writes the interpolated value into
 * the Transformation and currentAlpha, and endAnimation puts back the alpha saved in the set and
 * reports the end to the engine once per native handle.
 */
package com.e1c.mobile;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.e1c.mobile.anim.AnimationSet;

/**
 * Fades a view from fromAlpha to toAlpha through the transformation, keeping the last applied
 * value in currentAlpha.
 */
public final class AlphaTransformAnimation extends Animation implements ExtendedAnimation {
    public long nativeHandle;
    public float fromAlpha, toAlpha;
    public float currentAlpha;

    @Override
    public final boolean requiresLayout() {
        return false;
    }

    @Override
    public final void applyTransformation(float interpolatedTime, Transformation t) {
        // With fromAlpha 0.2, toAlpha 1 and interpolatedTime 0.5, the frame's alpha is 0.8 × 0.5 +
        // 0.2 = 0.6.
        t.setAlpha(currentAlpha = (toAlpha - fromAlpha) * interpolatedTime + fromAlpha);
    }

    @Override
    public final int getChangeFlags() {
        return 1;
    }

    @Override
    public final void setNativeHandle(long nativeHandle) {
        this.nativeHandle = nativeHandle;
    }

    @Override
    public final void endAnimation(AnimationSet anim, boolean finished) {
        // A zero handle means there is no engine listener or it was already told, so a repeated
        // call does nothing; zeroing the handle after the notice keeps the notice to one.
        if (this.nativeHandle != 0) {
            ((View) anim.target).setAlpha(anim.savedAlpha);
            UIView.NativeOnAnimationEnd(this.nativeHandle, finished);
            this.nativeHandle = 0;
        }
    }

    @Override
    public final boolean willChangeTransformationMatrix() {
        return false;
    }

    @Override
    public final boolean willChangeBounds() {
        return false;
    }
}
