/*
 * Checked Bluetooth error carrying a numeric code; the shown callers use 1 and 2.
 */
package com.e1c.mobile;

public final class BluetoothException extends Exception {
    public final int code;

    public BluetoothException(String msg, int code) {
        super(msg);
        this.code = code;
    }
}
