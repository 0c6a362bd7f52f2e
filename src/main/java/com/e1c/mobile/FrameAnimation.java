package com.e1c.mobile;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.e1c.mobile.anim.AnimationSet;

/**
 * Shows frames one after another over its view; durations holds each frame's cumulative end time.
 */
public final class FrameAnimation extends Animation implements ExtendedAnimation {
    public UIView view;
    public long nativeHandle;
    public Bitmap[] frames;
    public int[] durations;
    // The frame shown now, -1 before the first.
    private int index = -1;

    @Override
    public final boolean requiresLayout() {
        return false;
    }

    @Override
    public final void applyTransformation(float interpolatedTime, Transformation t) {
        float time = interpolatedTime * getDuration();
        int frame = 0;
        while (frame < durations.length - 1 && time >= durations[frame]) {
            frame++;
        }
        if (frame != index) {
            index = frame;
            view.setForeground(new BitmapDrawable(view.getResources(), frames[frame]));
        }
    }

    /**
     * A bit of its own above the set's cached flags, so that a new frame child replaces the old.
     */
    @Override
    public final int getChangeFlags() {
        return 0x2000;
    }

    @Override
    public final void setNativeHandle(long nativeHandle) {
        this.nativeHandle = nativeHandle;
    }

    @Override
    public final void endAnimation(AnimationSet anim, boolean finished) {
        if (this.nativeHandle != 0) {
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
