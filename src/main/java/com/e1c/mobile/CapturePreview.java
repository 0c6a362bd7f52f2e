package com.e1c.mobile;

import android.view.SurfaceView;

/**
 * The preview of CaptureActivity; its surface callback is a CaptureHolder.
 */
public final class CapturePreview extends SurfaceView {
    public final CaptureActivity activity;

    public CapturePreview(CaptureActivity activity) {
        super(activity);
        this.activity = activity;
        getHolder().addCallback(new CaptureHolder(this));
    }
}
