/*
 * Wraps a TCP socket as a PrinterConnection. connect opens the socket to host and port; the stream
 * and close calls then work on that socket and turn any IOException into BluetoothException code
 * 4. host and port must be set before connect, and the other calls need connect to have returned
 * true, since socket is set only there.
 */
package com.e1c.mobile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Objects;

/**
 * Network printer links.
 */
public class InternetConnections {

    /**
     * A printer reached over a TCP socket at host and port.
     */
    public static class InternetConnectionParams implements PrinterConnection {
        public Socket socket;
        public String host;
        public int port;

        @Override
        public boolean connect() {
            try {
                // The Socket constructor both resolves the host and connects, so either failure
                // ends in the catch and returns false.
                socket = new Socket(host, port);
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        public OutputStream openOutputStream() throws BluetoothException {
            try {
                return socket.getOutputStream();
            } catch (IOException e) {
                throw new BluetoothException(e.getMessage(), 4);
            }
        }

        @Override
        public InputStream openInputStream() throws BluetoothException {
            try {
                return socket.getInputStream();
            } catch (IOException e) {
                throw new BluetoothException(e.getMessage(), 4);
            }
        }

        @Override
        public void close() throws BluetoothException {
            try {
                socket.close();
            } catch (IOException e) {
                throw new BluetoothException(e.getMessage(), 4);
            }
        }

        @Override
        public boolean equals(Object o) {
            // The socket is not compared, so two params for one address are equal whether or not
            // either is connected.
            return o instanceof InternetConnectionParams && port == ((InternetConnectionParams) o).port
                    && Objects.equals(host, ((InternetConnectionParams) o).host);
        }
    }
}
