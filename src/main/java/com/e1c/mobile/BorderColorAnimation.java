/*
 * Blends a view's border colour for the engine as BackgroundColorAnimation does the background:
 * every frame stores the ARGB blend in color and sets it as the border, and endAnimation puts back
 * the set's saved border colour before telling the engine.
 */
package com.e1c.mobile;

import android.animation.ArgbEvaluator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.e1c.mobile.anim.AnimationSet;

/**
 * Blends a view's border colour from one colour to another, keeping the last applied one in color.
 */
public final class BorderColorAnimation extends Animation implements ExtendedAnimation {
    public final IView view;
    public long nativeHandle;
    public final int fromColor, toColor;
    public int color;

    public BorderColorAnimation(int fromColor, int toColor, IView view) {
        this.fromColor = fromColor;
        this.toColor = toColor;
        this.view = view;
        color = fromColor;
        // color starts at fromColor, and with fillBefore off nothing touches the border before the
        // start time.
        setFillBefore(false);
    }

    @Override
    public final boolean requiresLayout() {
        return false;
    }

    @Override
    public final void applyTransformation(float interpolatedTime, Transformation t) {
        view.setBorderColor(color = (Integer) ArgbEvaluator.getInstance().evaluate(interpolatedTime, fromColor, toColor));
    }

    @Override
    public final int getChangeFlags() {
        // Returns 4, unlike the 1, 2 and 8 of the alpha, background and bounds animations.
        return 4;
    }

    @Override
    public final void setNativeHandle(long nativeHandle) {
        this.nativeHandle = nativeHandle;
    }

    @Override
    public final void endAnimation(AnimationSet anim, boolean finished) {
        // The restore and notice happen once per handle; clearing it makes later calls do nothing.
        if (this.nativeHandle != 0) {
            anim.target.setBorderColor(anim.savedBorderColor);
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
