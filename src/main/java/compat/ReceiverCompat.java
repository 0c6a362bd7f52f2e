package compat;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;

/**
 * Calls of newer API levels that the telephony tools make only on those levels: the call-log query
 * with a Bundle (API 30) and receiver registration with an export flag (API 33).
 */
public final class ReceiverCompat {

	/** args carries the number in CallLog.Calls.NUMBER; the selection keeps that number's entries. */
	public static Cursor queryCallLog(ContentResolver resolver, String[] projection, Bundle args) {
		args.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, CallLog.Calls.NUMBER + "=?");
		args.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, new String[]{args.getString(CallLog.Calls.NUMBER)});
		return resolver.query(CallLog.Calls.CONTENT_URI, projection, args, null);
	}

	public static void registerCallStateReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
	}

	public static void registerSmsReceiveReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
	}

	/** SMS_SENT comes from the app's own PendingIntent, so the receiver is not exported. */
	public static void registerSmsSentReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
	}
}
