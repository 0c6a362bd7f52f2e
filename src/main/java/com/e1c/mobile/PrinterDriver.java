/*
 * Printer command generators driven by PrintToolsImpl: startPrinting with paper size and streams,
 * then sendImage and newPage, then endPrinting; failures are reported as BluetoothException.
 */
package com.e1c.mobile;

import android.graphics.Bitmap;

import java.io.InputStream;
import java.io.OutputStream;

public interface PrinterDriver {

    void newPage() throws BluetoothException;

    void startPrinting(int paperSize, InputStream inputStream, OutputStream outputStream) throws BluetoothException;

    void sendImage(Bitmap image) throws BluetoothException;

    void endPrinting() throws BluetoothException;

}
