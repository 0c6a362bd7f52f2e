package com.e1c.mobile;

import android.hardware.camera2.CameraDevice;

/**
 * Receives the device that CameraNewImpl opened: keeps it and posts DeferredTask(2), which fits the
 * preview. A lost device is closed and dropped.
 */
public final class CameraHolder extends CameraDevice.StateCallback {
    public final CameraNewImpl camera;

    public CameraHolder(CameraNewImpl camera) {
        this.camera = camera;
    }

    @Override
    public void onOpened(CameraDevice device) {
        camera.cameraDevice = device;
        App.sActivity.runOnUiThread(new DeferredTask(2, this));
    }

    @Override
    public void onDisconnected(CameraDevice device) {
        device.close();
        camera.cameraDevice = null;
    }

    @Override
    public void onError(CameraDevice device, int error) {
        onDisconnected(device);
    }
}
