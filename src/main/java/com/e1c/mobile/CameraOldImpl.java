package com.e1c.mobile;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import java.io.IOException;

/**
 * Takes one picture with the old Camera API for the engine. The JPEG is kept in pendingResult and
 * DeferredTask(4) hands it to callback on the UI thread.
 */
public final class CameraOldImpl implements Camera.PictureCallback {
    public final Callback callback;
    public byte[] pendingResult;

    public CameraOldImpl(long nativePtr) {
        callback = new Callback(nativePtr);
    }

    /**
     * Opens the default camera and takes the picture from a preview on a throwaway SurfaceTexture,
     * as LegacyTorch runs its torch.
     */
    public void takePicture() {
        Camera camera = Camera.open();
        try {
            camera.setPreviewTexture(new SurfaceTexture(0));
        } catch (IOException e) {
        }
        camera.startPreview();
        camera.takePicture(null, null, this);
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        camera.release();
        pendingResult = data;
        App.sActivity.runOnUiThread(new DeferredTask(4, this));
    }

    /**
     * The engine's receiver of the picture.
     */
    public static final class Callback {
        public final long nativePtr;

        public Callback(long nativePtr) {
            this.nativePtr = nativePtr;
        }

        public void deliver(byte[] jpeg) {
            NativeOnPictureTaken(nativePtr, jpeg);
        }

        private static native void NativeOnPictureTaken(long nativePtr, byte[] jpeg);
    }
}
