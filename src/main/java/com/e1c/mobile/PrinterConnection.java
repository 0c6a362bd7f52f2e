package com.e1c.mobile;

/**
 * A printer link, over Bluetooth or the network, that PrintToolsImpl connects and keeps in
 * BluetoothDiscovery.connection.
 */
public interface PrinterConnection extends StreamConnection {
}
