package com.e1c.mobile;

import android.app.Application;

/**
 * Loads the engine and sends uncaught exceptions to the error screen.
 */
public class E1cApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        System.loadLibrary("engine");
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
    }
}
