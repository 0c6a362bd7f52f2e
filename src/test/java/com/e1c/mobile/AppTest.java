/*
 * Robolectric tests of the App activity and its engine bridge. Each test builds App through an
 * ActivityController, drives lifecycle, configuration changes, window insets, action modes or
 * activity results, and then checks App's static fields or the native calls recorded in EngineLog.
 * EngineLog is matched by line prefix, so the tests check call names and leading arguments rather
 * than whole lines.
 */
package com.e1c.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Looper;
import android.view.ActionMode;
import android.view.DisplayCutout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowInsets;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private ActivityController<App> controller;
    private App app;

    @Before
    public void setUp() throws Exception {
        // Clearing before the activity is built keeps earlier tests' calls out of the counts,
        // while calls made by setup() stay in.
        EngineLog.clear();
        controller = Robolectric.buildActivity(App.class).setup();
        app = controller.get();
    }

    /**
     * Runs every task waiting on the main looper, so work handed to the UI thread has finished
     * before the log is read.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startsWithEngineAndDispatchesLifecycle() {
        assertSame(app, App.sActivity);
        assertTrue(app.getApplication() instanceof E1cApplication);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        assertTrue(UIThread.executor != null);
        // The test expects NativeLoadString to return the id it was given.
        assertEquals("IDS_ALLOW", Utils.NativeLoadString("IDS_ALLOW"));

        final List<String> events = new ArrayList<>();
        LifecycleListener listener = new LifecycleListener() {
            public void onStart() { events.add("start"); }
            public void onStop() { events.add("stop"); }
            public void onPause() { events.add("pause"); }
            public void onResume() { events.add("resume"); }
            public void onDestroy() { events.add("destroy"); }
            public void onRotate() { events.add("rotate"); }
        };
        app.addLifecycleListener(listener);
        // Expected to record pause, stop, start and resume in that order; the activity is never
        // destroyed here, so onDestroy never fires.
        controller.pause().stop().start().resume();
        Configuration same = new Configuration(app.getResources().getConfiguration());
        // A configuration equal to the current one must add no event; only the orientation flip
        // below adds "rotate".
        controller.configurationChange(same);
        Configuration rotated = new Configuration(same);
        rotated.orientation = same.orientation == Configuration.ORIENTATION_PORTRAIT
                ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(rotated);
        app.removeLifecycleListener(listener);
        // After removal this pause must not reach the listener, which is why the list ends at
        // "rotate".
        controller.pause();
        assertEquals("[pause, stop, start, resume, rotate]", events.toString());
    }

    @Test
    public void terminateAndHourglass() throws Exception {
        UIThread.syncHourglassOnUIThread();
        idle();
        assertEquals(1, EngineLog.count("NativeHourglassSync"));

        // An obtained and freed GraphicsImpl and an active UIEdit give termination state to clean
        // up, which the checks on the cache and on activeEdit then see.
        GraphicsImpl.obtain(null).free();
        UIEdit.activeEdit = new UIEdit();
        // AppTask with 0 is expected to log NativeAppTerm before NativeUnLoadLibs, drop the
        // executor, empty the graphics cache, clear the active edit and finish the activity; the
        // hourglass entry is cut from the list text so only the order of the two termination calls
        // is compared.
        new AppTask(0).run();
        assertEquals("[NativeAppTerm, NativeUnLoadLibs]", EngineLog.lines().toString().replace("NativeHourglassSync, ", ""));
        assertNull(UIThread.executor);
        assertTrue(GraphicsImpl.cache.isEmpty());
        assertNull(UIEdit.activeEdit);
        assertTrue(app.isFinishing());
    }

    @Test
    public void engineWorkReachesEngine() throws Exception {
        UIThread.dispatchWorkItem(5);
        UIThread.dispatchTimer(6, 10);
        // shutdown lets queued work finish but accepts no more, and awaitTermination blocks until
        // the work item and timer have run, so the log is complete before the asserts; ucall is
        // checked with no wait, so it must reach the engine on the calling thread.
        UIThread.executor.shutdown();
        assertTrue(UIThread.executor.awaitTermination(5, TimeUnit.SECONDS));
        UIThread.ucall(7);
        assertEquals(1, EngineLog.count("workItemCallback 5"));
        // Only the prefix is matched, so the timer's second argument, 10, is not checked.
        assertEquals(1, EngineLog.count("timerCallback 6"));
        assertEquals(1, EngineLog.count("PerformOnSystemThread 7"));
    }

    @Test
    public void activityResultWakesWaiter() throws Exception {
        // waiting is set before the thread starts so that waitForResult blocks from the start; the
        // waiter is then expected to be released only by the delivered result.
        App.resultWaiter.waiting = true;
        Thread waiter = new Thread(App.resultWaiter::waitForResult);
        waiter.start();
        App.pendingActivityIntent = new Intent("com.e1c.mobile.PICK");
        App.pendingRequestCode = 7;
        // AppTask with 2 is expected to start pendingActivityIntent for a result with
        // pendingRequestCode, then clear the pending intent.
        new AppTask(2).run();
        assertNull(App.pendingActivityIntent);
        ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
        assertEquals("com.e1c.mobile.PICK", started.intent.getAction());
        assertEquals(7, started.requestCode);
        Intent data = new Intent().putExtra("file", "a.mp4");
        // Delivering the result must store its code and data in App and wake the waiter; join is
        // limited to five seconds, so a missed wake-up fails on isAlive instead of hanging the
        // test.
        shadowOf(app).receiveResult(started.intent, Activity.RESULT_OK, data);
        waiter.join(5000);
        assertFalse(waiter.isAlive());
        assertEquals(Activity.RESULT_OK, App.activityResultCode);
        assertSame(data, App.activityResultData);

        // A start that fails still wakes the waiter, with activityNotFound set.
        App.activityNotFound = false;
        App.resultWaiter.waiting = true;
        // pendingActivityIntent is still null from the first run; this run is expected to set
        // activityNotFound and clear waiting.
        new AppTask(2).run();
        assertTrue(App.activityNotFound);
        assertFalse(App.resultWaiter.waiting);
    }

    @Test
    public void actionModeWrapsCallbackAndCleansUp() {
        final List<String> calls = new ArrayList<>();
        App.IActionModeCallback2 callback = new App.IActionModeCallback2() {
            public boolean onCreateActionMode(ActionMode mode, Menu menu) { return true; }
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) { return false; }
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) { return false; }
            public void onDestroyActionMode(ActionMode mode) { calls.add("destroy"); }
            public void onGetContentRect(ActionMode mode, View view, Rect outRect) {
                outRect.set(1, 2, 3, 4);
            }
        };
        // startActionMode is expected to keep the started mode in app.actionMode until
        // finishActionMode clears it.
        app.startActionMode(callback);
        assertTrue(app.actionMode != null);

        ActionModeWrapper wrapper = new ActionModeWrapper(app, callback);
        Rect rect = new Rect();
        // For an IActionModeCallback2 the wrapper passes onGetContentRect through, so the rect
        // gets the callback's 1, 2, 3, 4.
        wrapper.onGetContentRect(app.actionMode, null, rect);
        assertEquals(new Rect(1, 2, 3, 4), rect);
        // A plain callback gets the whole view, or nothing without one.
        ActionModeWrapper plain = new ActionModeWrapper(app, new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode mode, Menu menu) { return true; }
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) { return false; }
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) { return false; }
            public void onDestroyActionMode(ActionMode mode) { }
        });
        plain.onGetContentRect(null, null, rect);
        assertEquals(new Rect(), rect);

        // finishActionMode must clear actionMode and call onDestroyActionMode exactly once.
        app.finishActionMode();
        assertNull(app.actionMode);
        assertEquals("[destroy]", calls.toString());
        // A mode that finishes itself is destroyed once too.
        app.startActionMode(callback).finish();
        assertEquals("[destroy, destroy]", calls.toString());
    }

    @Test
    public void screenInsetsFollowWindowInsets() {
        WindowInsets insets = new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.statusBars(), Insets.of(0, 24, 0, 0))
                .setInsets(WindowInsets.Type.navigationBars(), Insets.of(0, 0, 0, 48))
                .setInsets(WindowInsets.Type.ime(), Insets.of(0, 0, 0, 300))
                .setVisible(WindowInsets.Type.ime(), true)
                .setDisplayCutout(new DisplayCutout(Insets.of(10, 80, 0, 0), null, null, null, null))
                .build();
        // Dispatching to the decor view is expected to reach App's insets handling and fill
        // screenInsets.
        app.getWindow().getDecorView().dispatchApplyWindowInsets(insets);
        ScreenInsets s = app.screenInsets;
        // Expected: topCutout equals the visible IME height, 300; left and top come from the
        // cutout, 10 and 80, not from the status bar's 24; bottom is the navigation bar's 48, not
        // the IME's 300.
        assertEquals(300, s.topCutout);
        assertEquals(10, s.left);
        assertEquals(80, s.top);
        assertEquals(0, s.right);
        assertEquals(48, s.bottom);
        Rect bounds = app.getWindowManager().getCurrentWindowMetrics().getBounds();
        assertEquals(bounds.width(), s.width);
        assertEquals(bounds.height(), s.height);
    }
}
