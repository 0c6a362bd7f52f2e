package app.delay;

/**
 * The owner of a delayed callback: DelayedCallbackTask invokes it when it is still pending.
 */
public abstract class CallbackHolder {
	public boolean pending;

	public abstract void invokeCallback();
}
