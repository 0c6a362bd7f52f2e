package com.e1c.mobile;

import android.view.SurfaceHolder;

/**
 * Watches the surface that a sliding panel lies over: when the surface changes, it posts
 * DeferredTask kind 6, which stops the panel's animation and lays the panel out again.
 */
public final class SurfaceOwner implements SurfaceHolder.Callback {
    public final AnimatedView animatedView;

    public SurfaceOwner(AnimatedView animatedView) {
        this.animatedView = animatedView;
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        animatedView.post(new DeferredTask(6, this));
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
    }
}
