/*
 * Moves a view's four edges linearly for the engine: each frame computes all four, keeps them in
 * left, top, right and bottom and passes them to setBounds in one call; endAnimation restores the
 * bounds saved in the set and notifies the engine once.
 */
package com.e1c.mobile;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.e1c.mobile.anim.AnimationSet;

/**
 * Moves each edge of a view linearly from its start to its end, keeping the last applied bounds in
 * left, top, right and bottom.
 */
public final class BoundsAnimation extends Animation implements ExtendedAnimation {
    public IView view;
    public long nativeHandle;
    public float startLeft, startTop, startRight, startBottom;
    public float endLeft, endTop, endRight, endBottom;
    public float left, top, right, bottom;

    @Override
    public final boolean requiresLayout() {
        // Unlike the alpha and colour animations, this one reports that it needs layout.
        return true;
    }

    @Override
    public final void applyTransformation(float interpolatedTime, Transformation t) {
        // With startLeft 10, endLeft 30 and interpolatedTime 0.25, left becomes 20 × 0.25 + 10 =
        // 15; the other edges use the same formula.
        view.setBounds(left = (endLeft - startLeft) * interpolatedTime + startLeft,
                top = (endTop - startTop) * interpolatedTime + startTop,
                right = (endRight - startRight) * interpolatedTime + startRight,
                bottom = (endBottom - startBottom) * interpolatedTime + startBottom);
    }

    @Override
    public final int getChangeFlags() {
        return 8;
    }

    @Override
    public final void setNativeHandle(long nativeHandle) {
        this.nativeHandle = nativeHandle;
    }

    @Override
    public final void endAnimation(AnimationSet anim, boolean finished) {
        // The handle is cleared after the notice, so only the first end call restores and reports.
        if (this.nativeHandle != 0) {
            anim.target.setBounds(anim.boundsLeft, anim.boundsTop, anim.boundsRight, anim.boundsBottom);
            UIView.NativeOnAnimationEnd(this.nativeHandle, finished);
            this.nativeHandle = 0;
        }
    }

    @Override
    public final boolean willChangeTransformationMatrix() {
        return false;
    }
}
