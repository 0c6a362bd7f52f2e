/*
 * Robolectric tests of three small behaviours: a delayed callback task fires only while its holder
 * is marked pending, SlotPair gives its sum, end and text in two modes chosen by its last
 * argument, and BluetoothDiscovery.isAppOpAllowed follows the app-op mode set for the app's own
 * uid and package.
 */
package app.delay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;

import com.e1c.mobile.App;
import com.e1c.mobile.BluetoothDiscovery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DelayTest {
    /**
     * Counts invokeCallback calls so a test can tell whether the task fired the callback, and how
     * often.
     */
    static final class Holder extends CallbackHolder {
        int calls;

        @Override
        public void invokeCallback() {
            calls++;
        }
    }

    @Test
    public void delayedCallbackRunsOnlyWhilePending() {
        Holder pending = new Holder();
        pending.pending = true;
        // Runs the task's body directly on the test thread; with pending set, exactly one callback
        // is expected.
        new DelayedCallbackTask(pending).doInBackground();
        assertEquals(1, pending.calls);
        Holder dropped = new Holder();
        // pending is never set on this holder, so the task must not call back at all.
        new DelayedCallbackTask(dropped).doInBackground();
        assertEquals(0, dropped.calls);
    }

    @Test
    public void slotPairModes() {
        SlotPair one = new SlotPair(1, 3, 4, 9, 1);
        assertEquals(7, one.sum);
        assertEquals(9, one.end);
        assertTrue(one.matchesStep(7));
        assertFalse(one.matchesStep(-1));
        // With 0 instead of 1 as the last argument, end is expected to be 3 rather than 9, and
        // toString to give "-1|9".
        SlotPair zero = new SlotPair(1, 3, 4, 9, 0);
        assertEquals(3, zero.end);
        assertEquals("-1|9", zero.toString());
    }

    @Test
    public void appOpCheck() {
        App app = Robolectric.buildActivity(App.class).setup().get();
        assertTrue(BluetoothDiscovery.isAppOpAllowed(app, AppOpsManager.OP_FINE_LOCATION));
        AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // Setting MODE_IGNORED for the app's uid and package on the shadow AppOpsManager turns the
        // earlier true into false.
        shadowOf(ops).setMode(AppOpsManager.OP_FINE_LOCATION, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        assertFalse(BluetoothDiscovery.isAppOpAllowed(app, AppOpsManager.OP_FINE_LOCATION));
    }
}
