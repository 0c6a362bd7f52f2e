/*
 * Shows the camera2 preview on a TextureView: whenever the surface appears or is resized it stores
 * the size and recomputes the view transform from the display rotation.
 */
package com.e1c.mobile;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

/**
 * The camera2 preview. It keeps its surface size and turns the picture to the display's rotation.
 */
public final class CameraPreviewState extends TextureView implements TextureView.SurfaceTextureListener {
    /**
     * Updated on every size report; zero until the first.
     */
    public int surfaceWidth;
    public int surfaceHeight;

    public CameraPreviewState(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    /**
     * At 90 and 270 degrees the buffer (height by width) is fitted to the view and turned; at 180 it
     * is only turned.
     */
    public void updateTransform(int width, int height) {
        int rotation = App.sActivity.getWindowManager().getDefaultDisplay().getRotation();
        Matrix matrix = new Matrix();
        RectF viewRect = new RectF(0, 0, width, height);
        float centerX = viewRect.centerX();
        float centerY = viewRect.centerY();
        // For a 1080×1920 view the 1920×1080 buffer rect is centred on (540, 960), giving (-420,
        // 420, 1500, 1500); FILL maps the view onto it, then the turn is 90 × (1 − 2) = −90
        // degrees at ROTATION_90 and +90 at ROTATION_270.
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            RectF bufferRect = new RectF(0, 0, height, width);
            bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
            matrix.postRotate(90 * (rotation - 2), centerX, centerY);
        } else if (rotation == Surface.ROTATION_180) {
            matrix.postRotate(180, centerX, centerY);
        }
        // At rotation 0 the matrix stays identity.
        setTransform(matrix);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        updateTransform(width, height);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // A resize takes the same path, so the stored size and transform follow it.
        onSurfaceTextureAvailable(surface, width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
