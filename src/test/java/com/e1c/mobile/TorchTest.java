/*
 * Checks the two TorchController implementations. Camera2Torch reports a flash and switches torch
 * mode on camera "0" once that camera exists with FLASH_INFO_AVAILABLE; before that,
 * setTorch(true) neither throws nor reports a flash. LegacyTorch reports the flash from the
 * package manager's FEATURE_CAMERA_FLASH. It opens one Camera in torch flash mode with the preview
 * running while on, keeps that camera across repeated on calls, and has it released and its field
 * cleared after the off calls.
 */
package com.e1c.mobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;

@RunWith(RobolectricTestRunner.class)
public class TorchTest {
    @Test
    public void camera2TorchFollowsCameraZero() {
        App app = Robolectric.buildActivity(App.class).setup().get();
        ShadowCameraManager cm = shadowOf(app.getSystemService(CameraManager.class));
        TorchController torch = new Camera2Torch();
        assertFalse(torch.hasFlash());
        // With no camera present, turning the torch on must not throw.
        torch.setTorch(true);
        CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
        // Camera "0" is registered with a flash, so hasFlash turns true and torch mode can be set
        // on it.
        shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        cm.addCamera("0", flash);
        assertTrue(torch.hasFlash());
        torch.setTorch(true);
        assertTrue(cm.getTorchMode("0"));
        torch.setTorch(false);
        assertFalse(cm.getTorchMode("0"));
    }

    @Test
    public void legacyTorchHoldsOneCameraWhileOn() {
        App app = Robolectric.buildActivity(App.class).setup().get();
        LegacyTorch torch = new LegacyTorch();
        // hasFlash is checked for both values of the feature flag, so it cannot be a fixed answer.
        for (boolean flash : new boolean[] {false, true}) {
            shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, flash);
            assertEquals(flash, torch.hasFlash());
        }
        torch.setTorch(true);
        Camera camera = (Camera) torch.camera;
        // A second on call must keep the camera already held rather than open another.
        torch.setTorch(true);
        assertSame(camera, torch.camera);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals("0", torch.getIdAt(0));
        // Off is called twice; afterwards the camera is released and the field is null.
        torch.setTorch(false);
        torch.setTorch(false);
        assertTrue(shadowOf(camera).isReleased());
        assertNull(torch.camera);
    }
}
