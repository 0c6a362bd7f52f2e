/*
 * Static entry points for printing bitmaps. connectToPrinter picks a PCL3 or ZPL driver and opens
 * a Bluetooth or network connection, which is shared through BluetoothDiscovery.connection.
 * startPrinting hands that connection's streams to the driver, sendImageToPrinter and newPage feed
 * the driver, and endPrinting finishes the job and closes the connection. The int methods return 0
 * on success or the code carried by a BluetoothException.
 */
package com.e1c.mobile;

import android.graphics.Bitmap;

import java.io.InputStream;
import java.io.OutputStream;

class PrintToolsImpl {

    public static PrinterDriver driver;
    /**
     * Set by connectToPrinter and passed to the driver by startPrinting.
     */
    public static int paperSizeCode = 0;

    /**
     * emulation 0 picks PCL3 and 1 picks ZPL; any other value returns false before any connection
     * work. connectionType 0 is Bluetooth to the device address in host; 1 is network to host and
     * port.
     */
    public static boolean connectToPrinter(String address, String host, int port, int connectionType, int paperSize, int emulation){
        // Stored before the emulation check, so it changes even when the call returns false.
        paperSizeCode = paperSize;
        PrinterConnection connectionParams = null;
        switch(emulation)
        {
            case 0:
                driver = new PrinterDriverPCL3();
                break;
            case 1:
                driver = new PrinterDriverZPL();
                break;
            default:
                return false;
        }
        try {
            if (connectionType == 0)
                connectionParams = new BluetoothConnection(host);
            else if (connectionType == 1) {
                InternetConnections.InternetConnectionParams internetParams = new InternetConnections.InternetConnectionParams();
                internetParams.host = host;
                internetParams.port = port;
                connectionParams = internetParams;
            }
            // An equal existing connection is reused, and the call returns true without
            // reconnecting. A different connection is closed first, and a failure to close it is
            // only logged.
            if (connectionParams != null){
                if (BluetoothDiscovery.connection != null){
                    if (BluetoothDiscovery.connection.equals(connectionParams))
                        return true;
                    else{
                        try {
                            BluetoothDiscovery.connection.close();
                        } catch (BluetoothException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Only a successful connect replaces the shared connection. Any exception in this
                // block is swallowed, and the call returns false.
                if (connectionParams.connect()){
                    BluetoothDiscovery.connection = connectionParams;
                    return true;
                }
            }
        } catch (Exception e){
        }
        return false;
    }

    public static int sendImageToPrinter(Bitmap image) {
        try {
            driver.sendImage(image);
            return 0;
        } catch (BluetoothException e) {
            return e.code;
        }
    }

    public static int startPrinting() {
        try {
            OutputStream out = null;
            InputStream in = null;
            // With no connection, both streams stay null and the driver handles that case;
            // PrinterDriverPCL3 then throws with code 4.
            if (BluetoothDiscovery.connection != null)
                out = BluetoothDiscovery.connection.openOutputStream();
            if (BluetoothDiscovery.connection != null)
                in = BluetoothDiscovery.connection.openInputStream();
            driver.startPrinting(paperSizeCode, in, out);
            return 0;
        } catch (BluetoothException e) {
            return e.code;
        }
    }

    public static int endPrinting() {
        try {
            driver.endPrinting();
            // Reached only if the driver finished without throwing; otherwise the connection stays
            // open.
            if (BluetoothDiscovery.connection != null){
                BluetoothDiscovery.connection.close();
                BluetoothDiscovery.connection = null;
            }
            return 0;
        } catch (BluetoothException e) {
            return e.code;
        }
    }

    public static int newPage() {
        try {
            driver.newPage();
            return 0;
        } catch (BluetoothException e) {
            return e.code;
        }
    }

    public static int disconnectLastConnection() {
        try {
            if (BluetoothDiscovery.connection != null) {
                BluetoothDiscovery.connection.close();
                BluetoothDiscovery.connection = null;
            }
            return 0;
        } catch (BluetoothException e) {
            return e.code;
        }
    }

    public static int startSearchingPrinters(long handle) {
        try {
            BluetoothDiscovery.startDiscovery(handle);
            return 0;
        } catch (BluetoothException e) {
            return e.code;
        }
    }

}
