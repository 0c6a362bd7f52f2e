/*
 * Moves an IView in a straight line from its start to its end coordinates. When the animation
 * ends, it places the target at the set's final position and notifies native code once per handle.
 */
package com.e1c.mobile;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.e1c.mobile.anim.AnimationSet;

public final class PositionAnimation extends Animation implements ExtendedAnimation {
    public IView view;
    public long nativeHandle;
    public float startX, startY;
    public float endX, endY;
    public float x, y;

    @Override
    public final boolean requiresLayout() {
        return false;
    }

    @Override
    public final void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear interpolation: start 0, end 100 and time 0.25 give 25; the computed point is kept
        // in x and y.
        view.setPosition(x = (endX - startX) * interpolatedTime + startX, y = (endY - startY) * interpolatedTime + startY);
    }

    @Override
    public final int getChangeFlags() {
        return 16;
    }

    @Override
    public final void setNativeHandle(long nativeHandle) {
        this.nativeHandle = nativeHandle;
    }

    @Override
    public final void endAnimation(AnimationSet anim, boolean finished) {
        if (this.nativeHandle != 0) {
            anim.target.setPosition(anim.positionX, anim.positionY);
            UIView.NativeOnAnimationEnd(this.nativeHandle, finished);
            // Zeroing the handle makes later calls skip the native notice.
            this.nativeHandle = 0;
        }
    }

    @Override
    public final boolean willChangeTransformationMatrix() {
        return false;
    }
}
