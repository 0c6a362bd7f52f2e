package com.e1c.mobile;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the Bluetooth search broadcasts that BluetoothDiscovery registers it for: each device
 * found, and the end of the search, go to the engine with BluetoothDiscovery.searchHandle.
 */
public class DiscoveryReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            NativeOnDeviceFound(BluetoothDiscovery.searchHandle, device.getName(), device.getAddress());
        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
            BluetoothConnection.discovering = false;
            context.unregisterReceiver(this);
            NativeOnDiscoveryFinished(BluetoothDiscovery.searchHandle);
        }
    }

    private static native void NativeOnDeviceFound(long handle, String name, String address);
    private static native void NativeOnDiscoveryFinished(long handle);
}
