/*
 * Robolectric test of the default uncaught exception handler: it must start ErrorActivity in a new
 * task with the exception's stack trace in the "stack" extra, then exit with status 1, and
 * ErrorActivity must show exactly that text.
 */
package com.e1c.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
    @Test
    @SuppressWarnings("removal")
    public void crashShowsStackOnErrorScreen() {
        E1cApplication application = (E1cApplication) RuntimeEnvironment.getApplication();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // The handler ends the process; the exit is refused here so that the test can look on.
        SecurityManager previous = System.getSecurityManager();
        // Every permission check passes so the test runs on; only exit is turned into a
        // SecurityException carrying the status.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // Reaching the catch with "exit 1" proves the handler called exit with status 1;
            // fail() catches a handler that returns without exiting.
            handler.uncaughtException(Thread.currentThread(), new IllegalStateException("engine broke"));
            fail();
        } catch (SecurityException e) {
            assertEquals("exit 1", e.getMessage());
        } finally {
            // Restored even when an assert fails, so other tests in the same JVM do not run under
            // the replacement.
            System.setSecurityManager(previous);
        }

        Intent intent = shadowOf(application).getNextStartedActivity();
        assertEquals(ErrorActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        String stack = intent.getStringExtra("stack");
        // The stack text must begin with the exception's class name and message.
        assertTrue(stack.startsWith("java.lang.IllegalStateException: engine broke"));

        ErrorActivity screen = Robolectric.buildActivity(ErrorActivity.class, intent).setup().get();
        // The content's first child is a ViewGroup whose first child is the TextView showing the
        // stack.
        ViewGroup scroll = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(stack, ((TextView) scroll.getChildAt(0)).getText().toString());
    }
}
