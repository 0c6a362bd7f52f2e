/*
 * Connects Android telephony to native code. It forwards received SMS and phone-state changes to
 * native callbacks, sends SMS either silently or through a chooser, dials numbers, and tracks
 * pending calls. Pending calls live in the static pendingCalls list, which all instances share.
 * registerCallStateListeners starts a main-looper handler that runs callCheckTask every second to
 * match those calls against the call log, and endPendingCall moves a matched call to its final
 * state and removes it. Each instance joins the static instances list when constructed and leaves
 * it in unregisterReceivers, which also tears down the receivers and the poll.
 */
package com.e1c.mobile;

import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import compat.ReceiverCompat;

class TelephonyToolsImpl {

	/**
	 * This raw list is touched by the poll task, by startCallCheck and by unregister. DeferredTask
	 * iterates over a toArray snapshot because endPendingCall removes entries from it.
	 */
	public static final ArrayList pendingCalls = new ArrayList();
	public static final Vector instances = new Vector();

	/**
	 * This handle is passed back to the native callbacks. unregisterReceivers sets it to 0 to mark
	 * the instance as released.
	 */
	public long nativePtr;
	public Handler handler;
	public PhoneReceiver smsReceiveReceiver;
	public PhoneReceiver callStateReceiver;
	public SmsSentReceiver smsSentReceiver;
	
	/**
	 * Created once per instance and reused, so the handler reposts and later removes this same
	 * Runnable.
	 */
	public final DeferredTask callCheckTask = new DeferredTask(0,this);
	
	public TelephonyToolsImpl(long nativePtr) {
		this.nativePtr = nativePtr;
		instances.add(this);
	}

	public static void onSmsReceive(long nativePtr, String from, String body, long time) {
		NativeOnSmsReceive(nativePtr, from, body, time);
	}

	public static void onPhoneStateChanged(long nativePtr, String phoneNumber, long time, int inout, int state) {
		NativePhoneStateChanged(nativePtr, phoneNumber, time, inout, state);
	}

	/**
	 * Maps state 1 to 3, state 0 to 3 with result 2, and state 2 to 4. Any other state is left
	 * unchanged but is still notified. The notification is sent before the call is removed, and
	 * the handle is then set to 0 so that any deferred kind 5 task skips the call.
	 */
	public static void endPendingCall(PendingCall call) {
		if (call.state == 1)
			call.state = 3;
		else if (call.state == 0) {
			call.state = 3;
			call.result = 2;
		} else if (call.state == 2)
			call.state = 4;
		call.notifyStateChanged();
		pendingCalls.remove(call);
		call.handle = 0;
	}

	public static String createFileFromBinaryData(byte[] data, String type) {
		String exchangeDirectory = Utils.getExchangeDirectory();
		String path = exchangeDirectory + "/attachments/";
		File dir = new File(path);
		dir.mkdirs();
		// The file name is the current time in milliseconds plus an extension from MimeTypeMap, so
		// type image/png gives attachments/<millis>.png. An unknown type gives no extension.
		path += new Date().getTime();
		String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
		if (ext != null && !ext.isEmpty()) {
			path += "." + ext;
		}
		File file = new File(path);
		try {
			if (!file.exists()) {
				file.createNewFile();
			}

			// FileOutputStream truncates any existing file, and try-with-resources closes the
			// stream even if the write fails.
			try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
				fileOutputStream.write(data);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Any IO failure returns null instead of a path.
			return null;
		}

		return file.getAbsolutePath();
	}

	public void registerCallStateListeners() {
		App activity = App.sActivity;
		// Each step is guarded by a null check, so repeated calls register the receiver and start
		// the poll only once.
		if (callStateReceiver == null) {
			callStateReceiver = new PhoneReceiver(this, 1);
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
			filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
			filter.setPriority(999);
			// From API 33 the receiver is registered through ReceiverCompat. Older levels use the
			// plain registerReceiver.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) ReceiverCompat.registerCallStateReceiver(activity, callStateReceiver, filter); else activity.registerReceiver(callStateReceiver, filter);
		}
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
			// The first poll runs after 1000 ms, and callCheckTask reposts itself after that.
			handler.postDelayed(callCheckTask, 1000);
		}
	}

	static public void startCallCheck(PendingCall call, long time) {
		// checkTime holds the time passed in until the poll overwrites it with the time of the
		// match.
		call.checkTime = time;
		if (pendingCalls.size() > 1) { // with several pending calls the check is deferred
			// The no-argument Handler binds to the calling thread's Looper, so this path must run
			// on a thread that has one.
			Handler h = new Handler();
			DeferredTask task = new DeferredTask();
			task.target = call;
			h.postDelayed(task, 200);
		}
		else {
			// A call already in state 1 is not notified a second time.
			if (call.state == 1)
				return;
			call.state = 1;
			call.notifyStateChanged();
		}
	}

	public void unregisterCallStateListeners() {
		if (callStateReceiver != null) {
			try {
				App.sActivity.unregisterReceiver(callStateReceiver);
			} catch (Exception e) {
			}
			callStateReceiver = null;
		}
		if (handler != null) {
			// Removes the queued callCheckTask, which would otherwise keep reposting itself.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		// This clears the shared list for all instances, not only this one.
		pendingCalls.clear();
	}

	public void registerSMSOutListener() {
		if (smsSentReceiver == null) {
			smsSentReceiver = new SmsSentReceiver(1);
			IntentFilter filter = new IntentFilter();
			// This custom action matches the broadcasts built in sendSmsPart.
			filter.addAction("SMS_SENT");
			filter.setPriority(999);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) ReceiverCompat.registerSmsSentReceiver(App.sActivity, smsSentReceiver, filter); else App.sActivity.registerReceiver(smsSentReceiver, filter);
		}
	}

	public void registerSMSReceiveListener() {
		if (smsReceiveReceiver == null) {
			smsReceiveReceiver = new PhoneReceiver(this, 0);
			IntentFilter filter = new IntentFilter();
			filter.addAction(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
			filter.setPriority(999);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) ReceiverCompat.registerSmsReceiveReceiver(App.sActivity, smsReceiveReceiver, filter); else App.sActivity.registerReceiver(smsReceiveReceiver, filter);
		}
	}

	public void unregisterSMSReceiveListener() {
		if (smsReceiveReceiver != null) {
			try {
				App.sActivity.unregisterReceiver(smsReceiveReceiver);
			} catch (Exception e) {
			}
			smsReceiveReceiver = null;
		}
	}

	public void unregisterReceivers() {
		if (smsSentReceiver != null) {
			try {
				App.sActivity.unregisterReceiver(smsSentReceiver);
			} catch (Exception e) {
			}
			smsSentReceiver = null;
		}
		unregisterSMSReceiveListener();
		unregisterCallStateListeners();
		// The nonzero check makes a second call skip the removal from instances.
		if (nativePtr != 0) {
			nativePtr = 0;
			instances.remove(this);
		}
	}

	public static void dialNumber(String phone, boolean dial) {
		// Nothing happens when supportTelephony returns false.
		if (supportTelephony()) {
			if (dial) {
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				Uri.Builder builder = new Uri.Builder();
				// encodedPath keeps the number as given, without percent-encoding. ACTION_CALL
				// places the call at once, while ACTION_DIAL below only opens the dialer with the
				// number filled in.
				builder.scheme("tel").encodedPath(phone);
				callIntent.setData(builder.build());
				App.sActivity.startActivity(callIntent);
			} else {
				Intent i = new Intent(Intent.ACTION_DIAL);
				Uri.Builder builder = new Uri.Builder();
				builder.scheme("tel").encodedPath(phone);
				i.setData(builder.build());
				App.sActivity.startActivity(i);
			}
		}
	}

	public static boolean sendSmsPart(int idx, String text, String[] phones) {
		try {
			SmsManager smsManager = SmsManager.getDefault();
			ArrayList<String> parts = smsManager.divideMessage(text);
			// Every recipient except the last gets a sent broadcast that carries all numbers, the
			// text and the next index. With three numbers, the sends at index 0 and 1 carry 1 and
			// 2, and index 2 is sent without a broadcast.
			if (idx != phones.length - 1)
			{
				Intent intent = new Intent("SMS_SENT");
				intent.putExtra("SMS_NUMBERS", phones);
				intent.putExtra("SMS_TEXT",text);
				intent.putExtra("SMS_INDEX",idx + 1);
				int flags = PendingIntent.FLAG_UPDATE_CURRENT;
				// FLAG_IMMUTABLE exists only from API 23; older levels pass FLAG_UPDATE_CURRENT alone.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
				}
				// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces
				// its extras on each call.
				PendingIntent sentPI = PendingIntent.getBroadcast(App.sActivity, 0, intent, flags);
				ArrayList<PendingIntent> intents  = new ArrayList<PendingIntent>();
				for (int i = 0; i < parts.size(); i++) {
					// Only the last part gets the intent, so the broadcast fires once per message,
					// after its final part is sent.
					if (i == parts.size() - 1)
						intents.add(sentPI);
					else
						intents.add(null);
				}
				smsManager.sendMultipartTextMessage(phones[idx], null, parts, intents, null);
			}
			else
				smsManager.sendMultipartTextMessage(phones[idx], null, parts, null, null);
			return true;
		}
		catch (Throwable ex){
				// Any failure returns false. This includes an empty phones array, which makes
				// phones[0] throw.
				return false;
		}
	}
	public static boolean sendMessage(String[] phones, String body, String[] attachments, boolean interactive) {
		boolean hasAttachments = attachments != null && attachments.length != 0;
		if (interactive) {
			String phoneNumbers = "";
			// Joins the numbers with semicolons, so {"111","222"} becomes 111;222.
			for ( int i = 0; i < phones.length; i++ )
			{
				phoneNumbers += phones[i];
				if (i != phones.length - 1)
					phoneNumbers = phoneNumbers + ";";
			}
			Intent intent;
			if (hasAttachments) {
				intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
				intent.putExtra("address", phoneNumbers);
				intent.putExtra("sms_body", body);
				ArrayList<Uri> uris = new ArrayList<Uri>();
				// attachments holds path and MIME type pairs. A trailing unpaired element is
				// ignored, and null or unreadable paths are skipped.
				for ( int i = 0; i < attachments.length / 2; i++ )
				{
					String path = attachments[2*i];
					if (path != null) {
						File f = new File(path);
						if (f.exists() && f.canRead()) {
							Uri uri = Uri.fromFile(f);
							uris.add(uri);
							// Each readable attachment overwrites the type, so the type of the
							// last one applies to the whole intent.
							intent.setType(attachments[2 * i + 1]);
						}
					}
				}
				intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			}
			else {
				intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumbers));
				intent.putExtra("sms_body", body);
			}
			Intent chooser = Intent.createChooser(intent, null);
			try {
				App.sActivity.startActivity(chooser);
			} catch (ActivityNotFoundException ex) {
				ex.printStackTrace();
			}
			// Interactive mode returns true even when no activity could handle the chooser.
			return true;
		}
		else
			return sendSmsPart(0, body, phones);
	}

	public static boolean supportTelephony() {
		if (App.sActivity != null) {
			TelephonyManager manager = (TelephonyManager) App.sActivity.getSystemService(Context.TELEPHONY_SERVICE);
			if (manager != null) {
				int type = manager.getPhoneType();
				// Returns false when there is no activity, no manager, or a phone type of
				// PHONE_TYPE_NONE.
				if (type != TelephonyManager.PHONE_TYPE_NONE)
					return true;
			}
		}
		return false;
	}
	
	private static native void NativeOnSmsReceive(long nativePtr, String from, String body, long time);
	private static native void NativePhoneStateChanged(long nativePtr, String phoneNumber, long time, int inout, int state);
}
