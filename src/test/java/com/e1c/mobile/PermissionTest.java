/*
 * Checks the rationale dialog that App.requestPermissions shows before any system request, and how
 * its outcome reaches the engine. With Allow, the permissions go to the system, and the result
 * carrying the matching request code reports one yes or no per caller-given id. With Deny, the
 * code reports no without asking the system and removes the permissions' keys from the prefs.dat
 * preferences. A DeferredTask built with 1 shows the denied notice, whose negative button finishes
 * the activity. pendingPermissionCallbacks is static, so setUp empties it before building a new
 * activity.
 */
package com.e1c.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {
    private static final String[] CAMERA = {Manifest.permission.CAMERA};
    private App app;

    @Before
    public void setUp() throws Exception {
        EngineLog.clear();
        App.pendingPermissionCallbacks.clear();
        app = Robolectric.buildActivity(App.class).setup().get();
    }

    /**
     * Idles the main looper before taking the latest dialog, so a dialog posted there exists, and
     * again after the click, so work the button posts has run before the caller checks it.
     */
    private AlertDialog click(int button) {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void allowAsksSystemAndAnswerReachesEngine() throws Exception {
        // 42 is the caller's id; it reappears in the engine line, not as the system request code.
        App.requestPermissions("Needed for photos", CAMERA, 42);
        AlertDialog dialog = click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Needed for photos", shadowOf(dialog).getMessage().toString());
        assertEquals("IDS_ALLOW", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        ShadowActivity.PermissionsRequest request = shadowOf(app).getLastRequestedPermission();
        assertEquals(CAMERA[0], request.requestedPermissions[0]);
        // A result whose request code does not match is ignored: nothing reaches the engine and
        // the callback stays pending for the real answer.
        app.onRequestPermissionsResult(request.requestCode + 1, CAMERA, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(0, EngineLog.count("NativeOnPermission"));
        app.onRequestPermissionsResult(request.requestCode, CAMERA, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(1, EngineLog.count("NativeOnPermission 42 true"));
        // The answered request leaves no pending callback behind.
        assertTrue(App.pendingPermissionCallbacks.isEmpty());

        // One refusal among several, or a cancelled request, is a no.
        App.requestPermissions("m", new String[] {CAMERA[0], Manifest.permission.RECORD_AUDIO}, 43);
        click(DialogInterface.BUTTON_POSITIVE);
        // Two results come back and one is a denial, so request 43 is reported as false even
        // though the other was granted.
        app.onRequestPermissionsResult(shadowOf(app).getLastRequestedPermission().requestCode, CAMERA,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        App.requestPermissions("m", CAMERA, 44);
        click(DialogInterface.BUTTON_POSITIVE);
        app.onRequestPermissionsResult(shadowOf(app).getLastRequestedPermission().requestCode, CAMERA, new int[0]);
        // Each refused or cancelled request is reported exactly once.
        assertEquals(1, EngineLog.count("NativeOnPermission 43 false"));
        assertEquals(1, EngineLog.count("NativeOnPermission 44 false"));
    }

    @Test
    public void denyForgetsEntriesAndTellsEngine() throws Exception {
        SharedPreferences prefs = app.getSharedPreferences("prefs.dat", 0);
        // Seeds the preferences file the code edits; only the key named after the requested
        // permission may disappear, and "other" proves the rest survive.
        prefs.edit().putBoolean(CAMERA[0], true).putBoolean("other", true).commit();
        App.requestPermissions("m", CAMERA, 7);
        click(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(prefs.contains(CAMERA[0]));
        assertTrue(prefs.contains("other"));
        assertEquals(1, EngineLog.count("NativeOnPermission 7 false"));
        assertTrue(App.pendingPermissionCallbacks.isEmpty());
        // After Deny the system request is never made.
        assertEquals(null, shadowOf(app).getLastRequestedPermission());
    }

    @Test
    public void deniedNoticeClosesApp() {
        // The task is run on the UI thread, as the app would run it, and it shows the notice
        // checked below.
        app.runOnUiThread(new DeferredTask(1, app));
        AlertDialog dialog = click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(app.getString(R.string.permissions_denied), shadowOf(dialog).getTitle().toString());
        // The negative button on the denied notice finishes the activity.
        assertTrue(app.isFinishing());
    }
}
