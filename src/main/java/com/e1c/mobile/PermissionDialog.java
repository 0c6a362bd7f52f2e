/*
 * Holds one permission request. When run, it shows a non-cancelable dialog whose Allow button
 * requests the permissions and whose Deny button reports the refusal to native code.
 */
package com.e1c.mobile;

import android.app.AlertDialog;

public final class PermissionDialog implements Runnable {
    public final String[] permissions;
    public final String message;
    public final PermissionCallback callback;
    public final int requestCode;
    public final long nativeRequestId;

    public PermissionDialog(String message, String[] permissions, int requestCode, long nativeRequestId, PermissionCallback callback) {
        this.message = message;
        this.permissions = permissions;
        this.requestCode = requestCode;
        this.nativeRequestId = nativeRequestId;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Built on App.sActivity, so this must run on that activity's UI thread; with cancel
        // disabled, the dialog closes only through Allow or Deny.
        new AlertDialog.Builder(App.sActivity)
                .setTitle(Utils.NativeLoadString("IDS_PERMISSION_TITLE2"))
                .setMessage(message)
                .setPositiveButton(Utils.NativeLoadString("IDS_ALLOW"), new PermissionClickListener(this, 1))
                .setNegativeButton(Utils.NativeLoadString("IDS_DENY"), new PermissionClickListener(this, 0))
                .setCancelable(false)
                .create()
                .show();
    }
}
