package com.e1c.mobile;

import android.graphics.RectF;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.e1c.mobile.anim.AnimationSet;

/**
 * Scales a view through the transformation from its start factors to its end factors, keeping the
 * last applied ones in currentX and currentY.
 */
public final class ScaleTransformAnimation extends Animation implements ExtendedAnimation {
    // Scratch for the view's bounds, from which the pivot is found.
    public static final RectF BOUNDS = new RectF();
    public IView view;
    public long nativeHandle;
    // The pivot's share of the view's half size from its top left: 1 scales it about its centre.
    public float factor;
    public float startX, startY;
    public float endX, endY;
    public float currentX, currentY;

    @Override
    public final boolean requiresLayout() {
        return false;
    }

    @Override
    public final void applyTransformation(float interpolatedTime, Transformation t) {
        currentX = (endX - startX) * interpolatedTime + startX;
        currentY = (endY - startY) * interpolatedTime + startY;
        view.getBounds(BOUNDS);
        t.getMatrix().setScale(currentX, currentY, BOUNDS.width() / 2 * factor, BOUNDS.height() / 2 * factor);
    }

    @Override
    public final int getChangeFlags() {
        return 0x40;
    }

    @Override
    public final void setNativeHandle(long nativeHandle) {
        this.nativeHandle = nativeHandle;
    }

    @Override
    public final void endAnimation(AnimationSet anim, boolean finished) {
        if (this.nativeHandle != 0) {
            View target = (View) anim.target;
            target.setScaleX(anim.savedScaleX);
            target.setScaleY(anim.savedScaleY);
            UIView.NativeOnAnimationEnd(this.nativeHandle, finished);
            this.nativeHandle = 0;
        }
    }
}
