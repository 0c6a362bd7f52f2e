package com.e1c.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes the SMS_SENT broadcast of a message to several recipients and sends the text on to the
 * next one. Its one mode, 1, is the chained send.
 */
final class SmsSentReceiver extends BroadcastReceiver {

	public SmsSentReceiver(int mode) {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		TelephonyToolsImpl.sendSmsPart(intent.getIntExtra("SMS_INDEX", 0), intent.getStringExtra("SMS_TEXT"), intent.getStringArrayExtra("SMS_NUMBERS"));
	}
}
