/*
 * Uncaught-exception handler that captures the stack trace as text, opens ErrorActivity with it,
 * and then kills the process.
 */
package com.e1c.mobile;

import android.content.Intent;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    public final E1cApplication app;

    public CrashHandler(E1cApplication app) {
        this.app = app;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable ex) {
        // log the exception
        StringWriter stackTrace = new StringWriter();
        ex.printStackTrace(new PrintWriter(stackTrace));
        ex.printStackTrace();

        // send the user to the error activity
        Intent intent = new Intent(app, ErrorActivity.class);
        // Needed because the start comes from the application context rather than from an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("stack", stackTrace.toString());
        intent.setPackage(app.getPackageName());
        app.startActivity(intent);
        // Exit code 1 ends the process right after the error screen is requested.
        System.exit(1);
    }
}
