/*
 * Handles a dialog button according to the mode fixed at construction, not the clicked index. Mode
 * 0 refuses a permission request, mode 1 asks the system for the permissions, and any other mode
 * finishes the App held by a DeferredTask.
 */
package com.e1c.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

public final class PermissionClickListener implements DialogInterface.OnClickListener {
    public final Runnable task;
    public final int which;

    public PermissionClickListener(Runnable task, int which) {
        this.which = which;
        this.task = task;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.which) {
            case 0:
                // Modes 0 and 1 need a PermissionDialog as the task, or this cast fails.
                PermissionDialog deniedDialog = (PermissionDialog) task;
                SharedPreferences.Editor editor = App.sActivity.getSharedPreferences("prefs.dat", Context.MODE_PRIVATE).edit();
                for (String permission : deniedDialog.permissions) {
                    editor.remove(permission);
                }
                // commit writes synchronously, so the removals are saved before native code is
                // told of the refusal.
                editor.commit();
                App.NativeOnPermission(deniedDialog.nativeRequestId, false);
                // Drops the request's pending callback after native code has been told.
                App.pendingPermissionCallbacks.remove(deniedDialog.callback);
                break;
            case 1:
                Activity activity = App.sActivity;
                PermissionDialog allowedDialog = (PermissionDialog) task;
                activity.requestPermissions(allowedDialog.permissions, allowedDialog.requestCode);
                break;
            default:
                ((App) ((DeferredTask) this.task).target).finish();
        }
    }

}
