/*
 * Robolectric tests of the camera paths: CameraNewImpl opening a camera2 device and transforming
 * its TextureView preview for the display rotation, CameraOldImpl reporting a picture to the
 * engine, and CaptureActivity recording with a MediaRecorder until its button is clicked and
 * returning the file through App's activity-result fields.
 */
package com.e1c.mobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaRecorder;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    @Test
    public void openedCameraTurnsItsPreview() throws Exception {
        App app = Robolectric.buildActivity(App.class).setup().get();
        // Registers one camera, id "0", with the shadow CameraManager so that open("0") finds it.
        shadowOf(app.getSystemService(CameraManager.class))
                .addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        CameraNewImpl camera = new CameraNewImpl();
        camera.previewView.setSurfaceTexture(new SurfaceTexture(0));
        camera.previewView.onSurfaceTextureAvailable(null, 640, 480);
        shadowOf(app.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        camera.open("0");
        // Idling the main looper delivers the open callbacks, after which cameraDevice must be
        // set.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(camera.cameraDevice);
        float[] corner = {0, 0};
        camera.previewView.getTransform(null).mapPoints(corner);
        // With a 640 by 480 surface and ROTATION_90, the preview transform must move the top-left
        // corner (0, 0) to (0, 480), the bottom-left of the surface.
        assertArrayEquals(new float[] {0, 480}, corner, 0.01f);
    }

    @Test
    public void oldCameraPictureReachesTheEngine() throws Exception {
        Robolectric.buildActivity(App.class).setup();
        // Clearing after setup leaves only the picture callback, expected with the constructor's 7
        // and an empty byte array.
        EngineLog.clear();
        new CameraOldImpl(7).takePicture();
        assertEquals(1, EngineLog.count("NativeOnPictureTaken 7 byte[0]"));
    }

    @Test
    public void captureRecordsUntilClickedAndReturnsTheFile() {
        App app = Robolectric.buildActivity(App.class).setup().get();
        App.pendingActivityIntent = new Intent(app, CaptureActivity.class);
        // AppTask with 2 starts pendingActivityIntent, here CaptureActivity, so its result later
        // reaches App.
        new AppTask(2).run();
        Intent started = shadowOf(app).getNextStartedActivity();
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, started).setup().get();
        SurfaceView preview = (SurfaceView) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
        // The test calls surfaceCreated itself on every callback registered with the fake holder;
        // recording must be running afterwards.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
            callback.surfaceCreated(preview.getHolder());
        ShadowMediaRecorder recorder = shadowOf(capture.recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        capture.recordButton.performClick();
        assertTrue(capture.isFinishing());
        // The capture's result is handed to App as the started activity's result;
        // App.activityResultData must then hold a URI whose path is the recorder's output file,
        // inside the exchange directory.
        shadowOf(app).receiveResult(started, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        assertEquals(recorder.getOutputPath(), App.activityResultData.getData().getPath());
        assertTrue(recorder.getOutputPath().startsWith(Utils.getExchangeDirectory()));
    }
}
