/*
 * Runs one of several deferred UI, camera and telephony actions chosen by kind, and each action
 * casts target to the type it expects. Kind 0 is a call-log poll that reposts itself, used by
 * TelephonyToolsImpl.callCheckTask. Kind 5, the default-constructor kind, applies a delayed start
 * to a pending call posted by startCallCheck. The other kinds show a permissions dialog, refresh a
 * camera preview transform, start video recording, deliver a camera result, or stop a slide
 * animation. If kind and target do not match, the cast throws a ClassCastException.
 */
package com.e1c.mobile;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.CallLog;

import java.util.Date;

import compat.ReceiverCompat;

public final class DeferredTask implements Runnable {
    /**
     * Fixed at construction, this selects the branch in run. Any value outside 0 to 6 takes the
     * default branch.
     */
    public final int kind;
    /**
     * It is mutable so that a task built with the default constructor can be given its call
     * afterwards. Kind 5 clears it after running.
     */
    public Object target;

    public DeferredTask() {
        // Kind 5 expects target to be a PendingCall, which the caller sets before posting.
        this.kind = 5;
    }

    public DeferredTask(int kind, Object value) {
        this.kind = kind;
        this.target = value;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
            {
                // Polls the call log for each pending call and iterates over a snapshot because
                // endPendingCall removes entries. At most one call is ended per pass. The task
                // then reposts itself on tools.handler every 1000 ms.
                final TelephonyToolsImpl tools = (TelephonyToolsImpl)target;
                for (Object o : TelephonyToolsImpl.pendingCalls.toArray()) {
                    final PendingCall call = (PendingCall)o;
                    final String number = call.number;
                    final long time = call.date;
                    String[] callLogProjection = {CallLog.Calls.DATE, CallLog.Calls.DURATION};
                    Cursor cursor = null;
                    // From API 30 the query passes sort and limit arguments in a Bundle. Older
                    // levels append LIMIT to the sort order string instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        Bundle queryBundle = new Bundle();
                        queryBundle.putString(CallLog.Calls.NUMBER, number);
                        queryBundle.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, new String[]{CallLog.Calls.DATE});
                        // Descending, so with the limit of 1 only the newest entry
                        // for the number is returned.
                        queryBundle.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);
                        queryBundle.putInt(ContentResolver.QUERY_ARG_LIMIT, 1);
                        cursor = ReceiverCompat.queryCallLog(App.sActivity.getContentResolver(), callLogProjection, queryBundle);
                    }
                    else {
                        String callLogSelection = "(" + CallLog.Calls.NUMBER + "=?)";
                        String manufacturer = Build.MANUFACTURER;
                        // When the manufacturer name contains samsung in either of the two cases
                        // tested, the selection also filters on the logtype column.
                        if (manufacturer.contains("samsung") || manufacturer.contains("Samsung"))
                        {
                            callLogSelection = callLogSelection + " AND logtype='100'";
                        }

                        cursor = App.sActivity.getContentResolver().query(CallLog.Calls.CONTENT_URI, callLogProjection, callLogSelection, new String[]{String.valueOf(number)}, CallLog.Calls.DEFAULT_SORT_ORDER + " LIMIT 1");
                    }
                    // A value of -1 means no matching log entry has been found yet, so the call
                    // stays pending until the next pass.
                    int duration = -1;
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            long logDate = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE));
                            duration = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.DURATION));
                            // The newest entry counts only if its date is within 400 ms of the
                            // call's recorded date. For example, a log date 300 ms later keeps the
                            // duration, while one 500 ms later resets it to -1.
                            if (Math.abs(logDate - time) > 400)
                                duration = -1;
                        }
                        cursor.close();
                    }

                    if (duration != -1) {
                        call.checkTime = new Date().getTime();
                        TelephonyToolsImpl.endPendingCall(call);
                        // This leaves the for loop, not the switch, so the repost below still
                        // runs.
                        break;
                    }
                }
                // The repost is unconditional. Polling stops only when
                // unregisterCallStateListeners removes all callbacks from this handler.
                tools.handler.postDelayed(this, 1000);
                break;
            }
            case 1:
            {
                final App activity = (App)target;
                AlertDialog alert = new AlertDialog.Builder(activity)
                        .setTitle(R.string.permissions_denied)
                        .setMessage(R.string.permissions_descr)
                        .setNegativeButton(R.string.permissions_ok, new PermissionClickListener(this, 2))
                        .create();
                alert.show();
                break;
            }
            case 2:
            {
                final CameraNewImpl camera = ((CameraHolder)target).camera;
                // The update is skipped while no camera device is open. Otherwise the transform is
                // reapplied using the last stored surface size.
                if (camera.cameraDevice != null)
                {
                    CameraPreviewState preview = camera.previewView;
                    if (preview.isAvailable())
                        preview.updateTransform(preview.surfaceWidth, preview.surfaceHeight);
                }
                break;
            }
            case 3:
            {
                final CaptureActivity activity = ((CaptureHolder)target).owner.activity;
                // The flag is set before the recorder starts. The chronometer base is then reset
                // to now so that it counts from zero.
                activity.recording = true;
                activity.recorder.start();
                activity.recordButton.setOnClickListener(activity);
                activity.chronometer.setBase(SystemClock.elapsedRealtime());
                activity.chronometer.start();
                break;
            }
            case 4:
            {
                final CameraOldImpl camera = (CameraOldImpl)target;
                // Hands the stored pendingResult to the callback on the thread that runs this
                // task.
                camera.callback.deliver(camera.pendingResult);
                break;
            }
            case 5:
            {
                PendingCall call = (PendingCall)target;
                // endPendingCall sets the handle to 0 when it ends a call, so a handle of 0 here
                // means the call finished during the delay and no state change is sent. A call
                // already in state 1 is not notified again.
                if (call.handle != 0) {
                    if (call.state == 1)
                        return;
                    call.state = 1;
                    call.notifyStateChanged();
                }
                // Drops the reference so that the finished task no longer holds the call.
                target = null;
                break;
            }
            case 6:
            {
                final SurfaceOwner owner = (SurfaceOwner)target;
                owner.animatedView.stopAnimation();
                owner.animatedView.refreshLayout();
                break;
            }
            default:
            {
                final AnimatedView av = (AnimatedView)target;
                av.stopAnimation();
                av.refreshLayout();
                // Unlike kind 6, the default branch also restores the slide view to full opacity.
                av.slideView.setAlpha(1.0f);
            }
        }
    }
}
