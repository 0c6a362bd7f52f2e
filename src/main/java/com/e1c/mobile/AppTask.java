/*
 * Runs one of four UI-thread jobs chosen by an integer code: 0 tears the app down, 1 syncs the
 * hourglass, 2 launches the pending activity request, and any other code asks the user to enable
 * Bluetooth. Code 2 and the default branch wake App.resultWaiter when the launch fails, so a
 * thread blocked on it is released.
 */
package com.e1c.mobile;

import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import java.util.concurrent.TimeUnit;

public final class AppTask implements Runnable {
    public final int action;

    public AppTask(int action) {
        this.action = action;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                App.NativeAppTerm();
                if (UIThread.executor != null) {
                    try {
                        UIThread.executor.shutdown();
                        // Waits at most 10 seconds for queued UI work to finish; the native
                        // libraries are unloaded only after that.
                        UIThread.executor.awaitTermination(10000, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException ignored) {

                    }
                    UIThread.executor = null;
                }
                App.NativeUnLoadLibs();
                // Cleared while holding the cache's own monitor.
                synchronized (GraphicsImpl.cache) {
                    GraphicsImpl.cache.clear();
                }
                App.sActivity.finish();
                UIEdit.activeEdit = null;
                break;
            case 1:
                UIThread.syncHourglass();
                break;
            case 2:
                try {
                    App.sActivity.startActivityForResult(App.pendingActivityIntent, App.pendingRequestCode);
                } catch (Throwable e) {
                    System.out.println("Activity not found: " + App.pendingActivityIntent);
                    System.out.println("error: " + e);
                    App.activityNotFound = true;
                    App.resultWaiter.notifyResult();
                }
                // Cleared whether the launch worked or not, so this task does not launch the same
                // intent twice.
                App.pendingActivityIntent = null;
                break;
            default:
                try {
                    Intent enableBtIntent = new Intent(
                            BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    App.sActivity.startActivityForResult(enableBtIntent, 2000);
                } catch (ActivityNotFoundException ignored) {
                    App.resultWaiter.notifyResult();
                }

                break;
        }
    }
}
