/*
 * Controls the flashlight through the camera2 CameraManager and reports failures to the log
 * instead of to the caller.
 */
package com.e1c.mobile;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

public final class Camera2Torch implements TorchController {

    @Override
    public final boolean hasFlash() {
        try {
            CameraManager cm = (CameraManager) App.sActivity.getSystemService(Context.CAMERA_SERVICE);
            if (cm != null) {
                CameraCharacteristics characteristics = cm.getCameraCharacteristics("0");
                // A null result fails on unboxing and lands in the catch below, so the method
                // returns false.
                return characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public final void setTorch(boolean on) {
        CameraManager cm = (CameraManager) App.sActivity.getSystemService(Context.CAMERA_SERVICE);
        if (cm != null) {
            try {
                // Uses the first camera id; an empty list throws, and that is logged like any
                // other failure.
                cm.setTorchMode(cm.getCameraIdList()[0], on);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
