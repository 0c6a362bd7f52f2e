package com.e1c.mobile;

/**
 * A permission request that waits for the system's answer: its request code and the engine's id.
 */
public final class PermissionCallback {
    public final int requestCode;
    public final long nativeRequestId;

    public PermissionCallback(int requestCode, long nativeRequestId) {
        this.requestCode = requestCode;
        this.nativeRequestId = nativeRequestId;
    }
}
