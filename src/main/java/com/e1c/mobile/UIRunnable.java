package com.e1c.mobile;

/**
 * Hands nativePtr back to the engine: 0 as a timer, 1 on the system thread, 2 as a work item.
 */
final class UIRunnable implements Runnable {
	public final int kind;
	public long nativePtr;

	public UIRunnable(int kind) {
		this.kind = kind;
	}

	@Override
	public final void run() {
		switch (kind) {
			case 0:
				UIThread.fireTimer(nativePtr);
				break;
			case 1:
				UIThread.performOnSystemThread(nativePtr);
				break;
			default:
				UIThread.fireWorkItem(nativePtr);
		}
	}
}
