package com.e1c.mobile;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;

/**
 * A camera through the camera2 service, with its preview in previewView. The engine opens it and
 * places the preview.
 */
public final class CameraNewImpl {
    public CameraDevice cameraDevice;
    public final CameraPreviewState previewView = new CameraPreviewState(App.sActivity);

    /**
     * Opens the camera of that id. The device arrives in a CameraHolder, which fits the preview.
     */
    public void open(String cameraId) throws CameraAccessException {
        CameraManager cm = (CameraManager) App.sActivity.getSystemService(Context.CAMERA_SERVICE);
        cm.openCamera(cameraId, new CameraHolder(this), null);
    }
}
