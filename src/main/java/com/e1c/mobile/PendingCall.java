package com.e1c.mobile;

/**
 * A call that TelephonyToolsImpl tracks from its start until the call-log poll ends it. inout is
 * 0 for an incoming call and 1 for an outgoing one; handle is the tools' nativePtr, 0 once ended.
 */
final class PendingCall {
	public String number;
	public long date;
	public int inout;
	public int state;
	public int result;
	public long handle;
	public long checkTime;

	public PendingCall(String number, long date, int inout, long handle) {
		this.number = number;
		this.date = date;
		this.inout = inout;
		this.handle = handle;
	}

	public void notifyStateChanged() {
		TelephonyToolsImpl.onPhoneStateChanged(handle, number, date, inout, state);
	}
}
