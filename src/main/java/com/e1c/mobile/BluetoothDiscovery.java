/*
 * Starts a Bluetooth device search for native code, identified by a handle, and checks app-op
 * permissions. The search first requires that the adapter exists and no search is running. If
 * Bluetooth is off, it asks the user to enable it and blocks until answered. It then registers the
 * shared discovery receiver for found-device and finished events before starting discovery.
 */
package com.e1c.mobile;

import android.app.AppOpsManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Process;

public abstract class BluetoothDiscovery {
    public static StreamConnection connection;
    public static long searchHandle;

    public static void startDiscovery(long handle) throws BluetoothException {
        searchHandle = handle;
        // A zero handle is stored and no search starts.
        if (handle == 0) {
            return;
        }

        DiscoveryReceiver receiver = BluetoothConnection.discoveryReceiver;
        BluetoothAdapter adapter = BluetoothConnection.adapter;
        if (adapter == null) {
            throw new BluetoothException("BluetoothAdapter is null", 1);
        }
        if (BluetoothConnection.discovering) {
            throw new BluetoothException("Search already running", 2);
        }
        boolean registered = false;
        try {
            if (!adapter.isEnabled()) {
                // ask the user to enable Bluetooth and wait for the answer
                ResultWaiter waiter = App.resultWaiter;
                synchronized (waiter) {
                    // Marked as waiting before AppTask(3) is posted to the UI thread; that task
                    // wakes the waiter itself when no activity can handle the enable request.
                    waiter.waiting = true;
                }
                App.sActivity.runOnUiThread(new AppTask(3));
                waiter.waitForResult();
            }
            // Checked again because the user may have refused.
            if (!adapter.isEnabled()) {
                throw new BluetoothException("BluetoothAdapter is null", 1);
            }
            BluetoothConnection.discovering = true;
            if (adapter.isDiscovering()) {
                // A search already in progress is cancelled so the new one starts fresh with the
                // receiver below.
                adapter.cancelDiscovery();
            }
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // From API 33, a receiver for these broadcasts must be registered with an explicit
                // export flag.
                App.sActivity.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                App.sActivity.registerReceiver(receiver, filter);
            }
            registered = true;
            adapter.startDiscovery();
        } catch (SecurityException e) {
            e.printStackTrace();
            // The refused search is not left running, so a later one can start.
            BluetoothConnection.discovering = false;
            // Unregistered only if registration succeeded before the failure.
            if (registered) {
                App.sActivity.unregisterReceiver(receiver);
            }
            throw new BluetoothException("Need BLUETOOTH permission", 1);
        }
    }

    public static boolean isAppOpAllowed(App context, int op) {
        try {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // Calls checkOpNoThrow(op, uid, package) by reflection; only MODE_ALLOWED counts as
            // allowed.
            return (Integer) AppOpsManager.class.getMethod("checkOpNoThrow", int.class, int.class, String.class).invoke(
                    appOps, op, Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
        } catch (Exception ex) {
            // Any failure, including a missing method, is treated as allowed.
            return true;
        }
    }
}
