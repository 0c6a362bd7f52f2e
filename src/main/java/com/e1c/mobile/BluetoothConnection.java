/*
 * Reaches a printer by Bluetooth address over an RFCOMM socket and exposes that socket's streams;
 * connect must succeed first, since the stream and close methods use the socket it stores, and
 * their I/O errors come back as BluetoothException with code 4. The static adapter, receiver and
 * flag are shared search state.
 */
package com.e1c.mobile;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * A printer reached over a Bluetooth RFCOMM socket (serial port profile) by its device address.
 * Also holds the adapter and the search state that BluetoothDiscovery uses.
 */
public class BluetoothConnection implements PrinterConnection {
    /**
     * Fetched once at class load and shared by every connection.
     */
    public static BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    public static DiscoveryReceiver discoveryReceiver = new DiscoveryReceiver();
    public static boolean discovering;

    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public final String address;
    public BluetoothSocket socket;

    public BluetoothConnection(String address) {
        this.address = address;
    }

    @Override
    public boolean connect() {
        try {
            // Each connect replaces the stored socket with a new one.
            socket = adapter.getRemoteDevice(address).createRfcommSocketToServiceRecord(SERIAL_PORT);
            socket.connect();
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
        // Two connections to the same address are equal whatever their sockets.
        return o instanceof BluetoothConnection && address.equals(((BluetoothConnection) o).address);
    }
}
