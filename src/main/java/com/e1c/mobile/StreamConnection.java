/*
 * Byte-stream connection that can connect, open its input and output streams, and close.
 */
package com.e1c.mobile;

import java.io.InputStream;
import java.io.OutputStream;

public interface StreamConnection {
    OutputStream openOutputStream() throws BluetoothException;

    InputStream openInputStream() throws BluetoothException;

    void close() throws BluetoothException;

    boolean connect();
}
