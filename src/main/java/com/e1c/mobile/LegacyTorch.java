/*
 * Drives the flashlight through the old Camera API. While the light is on it keeps one open camera
 * in torch mode with a running preview, and it releases that camera when the light is turned off.
 */
package com.e1c.mobile;

import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import java.io.IOException;

public final class LegacyTorch implements TorchController {
    public Object camera;

    @Override
    public boolean hasFlash() {
        return App.sActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    @Override
    public void setTorch(boolean on) {
        if (on) {
            // Repeated on calls reuse the open camera instead of opening it again.
            if (camera == null) {
                camera = Camera.open();
                Camera.Parameters parameters = ((Camera) camera).getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                ((Camera) camera).setParameters(parameters);
                // The preview needs a target, so a detached SurfaceTexture is supplied; a failure
                // here is ignored.
                try {
                    ((Camera) camera).setPreviewTexture(new SurfaceTexture(0));
                } catch (IOException e) {
                }
                ((Camera) camera).startPreview();
            }
        } else {
            if (camera != null) {
                ((Camera) camera).stopPreview();
                ((Camera) camera).release();
                // Reset so the next on call opens the camera again.
                camera = null;
            }
        }
    }

    public String getIdAt(int index) {
        // The old API numbers its cameras from 0, so the id at an index is that index.
        return String.valueOf(index);
    }
}
