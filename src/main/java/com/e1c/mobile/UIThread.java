/*
 * Routes native callbacks onto the scheduled executor or the UI thread by wrapping native pointers
 * in UIRunnable objects of different kinds. executor must be assigned before dispatchTimer or
 * dispatchWorkItem is called.
 */
package com.e1c.mobile;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class UIThread {

	public static ScheduledThreadPoolExecutor executor;
	public static final UIRunnable uiRunnable = new UIRunnable(1);
	
	public static void syncHourglass() {
		NativeHourglassSync();
	}

	public static void performOnSystemThread(long nativePtr) {
		PerformOnSystemThread(nativePtr);
	}

	public static void fireTimer(long nativePtr) {
		timerCallback(nativePtr);
	}

	public static void fireWorkItem(long nativePtr) {
		workItemCallback(nativePtr);
	}

	public static void dispatchTimer(long nativePtr, long delayMs) {
		// Kind 0 runs once after delayMs. Work items below use kind 2 and run as soon as a pool
		// thread is free.
		UIRunnable runnable = new UIRunnable(0);
		runnable.nativePtr = nativePtr;
		executor.schedule(runnable, delayMs, TimeUnit.MILLISECONDS);
	}

	public static void dispatchWorkItem(long nativePtr) {
		UIRunnable runnable = new UIRunnable(2);
		runnable.nativePtr = nativePtr;
		executor.execute(runnable);
	}

	public static void syncHourglassOnUIThread() {
		App activity = App.sActivity;
		// Nothing is posted when no activity exists.
		if (activity != null)
			activity.runOnUiThread(new AppTask(1));
	}

	public static void ucall(long nativePtr) {
		App activity = App.sActivity;
		if (activity != null)
		{
			// There is one shared runnable, so each call overwrites the pointer that a
			// still-queued run will use.
			uiRunnable.nativePtr = nativePtr;
			activity.runOnUiThread(uiRunnable);
		}
	}

	private static native void NativeHourglassSync();
	private static native void PerformOnSystemThread(long nativePtr);
	private static native void timerCallback(long nativePtr);
	private static native void workItemCallback(long nativePtr);
}
