package com.e1c.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import java.util.Date;

/**
 * The receiver of TelephonyToolsImpl. Mode 0 takes SMS_RECEIVED and hands each message to the
 * engine; mode 1 takes NEW_OUTGOING_CALL and PHONE_STATE and tracks the calls in pendingCalls.
 */
final class PhoneReceiver extends BroadcastReceiver {
	public final TelephonyToolsImpl tools;
	public final int mode;

	public PhoneReceiver(TelephonyToolsImpl tools, int mode) {
		this.tools = tools;
		this.mode = mode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (mode == 0) {
			SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
			// The parts of a long message come one after another from one sender and are joined.
			for (int i = 0; i < messages.length; ) {
				String from = messages[i].getOriginatingAddress();
				long time = messages[i].getTimestampMillis();
				StringBuilder body = new StringBuilder();
				while (i < messages.length && from.equals(messages[i].getOriginatingAddress()))
					body.append(messages[i++].getMessageBody());
				TelephonyToolsImpl.onSmsReceive(tools.nativePtr, from, body.toString(), time);
			}
			return;
		}
		String action = intent.getAction();
		if (Intent.ACTION_NEW_OUTGOING_CALL.equals(action))
			addCall(intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER), 1);
		else {
			String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
			if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
				String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
				// Since Android 9 the system sends RINGING twice, only once with the number.
				if (number != null)
					addCall(number, 0);
			} else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
				int size = TelephonyToolsImpl.pendingCalls.size();
				if (size > 0)
					TelephonyToolsImpl.startCallCheck((PendingCall)TelephonyToolsImpl.pendingCalls.get(size - 1), new Date().getTime());
			}
		}
	}

	private void addCall(String number, int inout) {
		PendingCall call = new PendingCall(number, new Date().getTime(), inout, tools.nativePtr);
		TelephonyToolsImpl.pendingCalls.add(call);
		call.notifyStateChanged();
	}
}
