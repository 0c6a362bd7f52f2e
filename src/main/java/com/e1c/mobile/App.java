/*
 * Hosts the engine: onCreate publishes the instance in sActivity, creates the UI executor and
 * tracks window insets, and later lifecycle callbacks and orientation changes fan out to
 * registered listeners. Activity results are written to static fields before the waiting thread is
 * woken. Each permission request gets a fresh code and stays in pendingPermissionCallbacks until
 * onRequestPermissionsResult matches the code and reports to the engine. A tag from a new intent
 * reaches the single NFC handler only if one is set.
 */
package com.e1c.mobile;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.ActionMode;
import android.view.View;
import android.view.WindowInsets;

import androidx.core.view.WindowInsetsCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * The activity that hosts the engine. It keeps the state that the engine's helpers reach through
 * sActivity and hands lifecycle events, results, NFC tags and permission answers on.
 */
public class App extends Activity {
    /**
     * Set in onCreate; static helpers such as requestPermissions read it, so they need onCreate to
     * have run first.
     */
    public static App sActivity;

    /**
     * Wakes the thread that waits for an activity result or for the Bluetooth request.
     */
    public static final ResultWaiter resultWaiter = new ResultWaiter();
    public static Intent pendingActivityIntent;
    public static int pendingRequestCode;
    public static boolean activityNotFound;
    public static int activityResultCode;
    public static Intent activityResultData;

    /**
     * Iterating a synchronized list still needs its lock, so the search and removal below hold it
     * as one block.
     */
    public static final List<PermissionCallback> pendingPermissionCallbacks =
            Collections.synchronizedList(new ArrayList<PermissionCallback>());
    /**
     * Codes count up from 1 and are read and incremented only under the pendingPermissionCallbacks
     * lock.
     */
    private static int nextPermissionRequestCode = 1;

    public ActionMode actionMode;
    public ScreenInsets screenInsets = new ScreenInsets();

    private final List<LifecycleListener> lifecycleListeners = new ArrayList<>();
    private NfcTagHandler nfcTagHandler;
    private int orientation;

    /**
     * An action mode callback that also places the floating toolbar.
     */
    public interface IActionModeCallback2 extends ActionMode.Callback {
        void onGetContentRect(ActionMode mode, View view, Rect outRect);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SMS attachments leave the app as file:// URIs, which the default policy refuses.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        sActivity = this;
        orientation = getResources().getConfiguration().orientation;
        // One pool thread per available processor; each run of onCreate replaces the executor.
        UIThread.executor = new ScheduledThreadPoolExecutor(Runtime.getRuntime().availableProcessors());
        getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                // A new ScreenInsets replaces the field on each dispatch, then the insets go on to
                // the view's default handling.
                screenInsets = new ScreenInsets(App.this, WindowInsetsCompat.toWindowInsetsCompat(insets));
                return v.onApplyWindowInsets(insets);
            }
        });
    }

    public void addLifecycleListener(LifecycleListener listener) {
        lifecycleListeners.add(listener);
    }

    public void removeLifecycleListener(LifecycleListener listener) {
        lifecycleListeners.remove(listener);
    }

    /**
     * Dispatch walks a copy, so a listener that adds or removes listeners inside its callback does
     * not disturb the loop.
     */
    private LifecycleListener[] listeners() {
        return lifecycleListeners.toArray(new LifecycleListener[0]);
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (LifecycleListener listener : listeners())
            listener.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (LifecycleListener listener : listeners())
            listener.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (LifecycleListener listener : listeners())
            listener.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (LifecycleListener listener : listeners())
            listener.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (LifecycleListener listener : listeners())
            listener.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only an orientation change triggers onRotate; other configuration changes reach no
        // listener.
        if (newConfig.orientation != orientation) {
            orientation = newConfig.orientation;
            for (LifecycleListener listener : listeners())
                listener.onRotate();
        }
    }

    public void setNfcTagHandler(NfcTagHandler handler) {
        nfcTagHandler = handler;
    }

    public void removeNfcTagHandler() {
        nfcTagHandler = null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        // An intent without a tag, or with no handler set, is ignored; absent NDEF messages arrive
        // as null.
        if (tag != null && nfcTagHandler != null)
            nfcTagHandler.handleTag(tag, intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES));
    }

    /**
     * Keeps the result for the thread that waits on resultWaiter, then wakes it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not kept: one static slot holds the latest result, filled before the
        // waiter wakes.
        activityResultCode = resultCode;
        activityResultData = data;
        resultWaiter.notifyResult();
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        // The caller's callback is wrapped, and the started mode is kept so finishActionMode can
        // end it.
        actionMode = super.startActionMode(new ActionModeWrapper(this, callback));
        return actionMode;
    }

    /**
     * The mode is cleared before it is finished, since finishing calls back here through the
     * wrapper's onDestroyActionMode.
     */
    public void finishActionMode() {
        ActionMode mode = actionMode;
        actionMode = null;
        if (mode != null)
            mode.finish();
    }

    /**
     * Called by the engine: explains the request with message, then asks the system; the answer
     * reaches the engine through NativeOnPermission with nativeRequestId.
     */
    public static void requestPermissions(String message, String[] permissions, long nativeRequestId) {
        PermissionCallback callback;
        synchronized (pendingPermissionCallbacks) {
            // The first two requests get codes 1 and 2; the callback is listed before the dialog
            // is posted.
            callback = new PermissionCallback(nextPermissionRequestCode++, nativeRequestId);
            pendingPermissionCallbacks.add(callback);
        }
        // runOnUiThread lets this be called from any thread; on the UI thread it runs at once.
        sActivity.runOnUiThread(new PermissionDialog(message, permissions, callback.requestCode, nativeRequestId, callback));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionCallback callback = null;
        synchronized (pendingPermissionCallbacks) {
            for (PermissionCallback pending : pendingPermissionCallbacks) {
                if (pending.requestCode == requestCode) {
                    callback = pending;
                    break;
                }
            }
            // If no code matched, callback is null and removing null leaves the list unchanged.
            pendingPermissionCallbacks.remove(callback);
        }
        if (callback == null)
            return;
        // An empty answer means the request was cancelled.
        boolean granted = grantResults.length > 0;
        // Every result must be granted: {GRANTED, DENIED} gives false, and an empty array stays
        // false.
        for (int result : grantResults)
            granted &= result == PackageManager.PERMISSION_GRANTED;
        NativeOnPermission(callback.nativeRequestId, granted);
    }

    public static native void NativeAppTerm();
    public static native void NativeUnLoadLibs();
    public static native void NativeOnPermission(long nativeRequestId, boolean granted);
}
