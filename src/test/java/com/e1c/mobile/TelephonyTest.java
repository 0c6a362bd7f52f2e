/*
 * Tests TelephonyToolsImpl under Robolectric. Dialing starts ACTION_CALL or ACTION_DIAL, and does
 * so only when a phone type exists. SMS go to several recipients one at a time. The interactive
 * path opens a chooser with readable attachments. Received PDUs reach the engine grouped by
 * sender, and calls are tracked from broadcasts and then settled against the call log.
 * CallLogProvider answers call-log queries from the static LOG map. Engine calls are read from
 * EngineLog lines, whose number after the method name is the handle given to the constructor.
 */
package com.e1c.mobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.CallLog;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ISms;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class TelephonyTest {
	/**
	 * Maps a phone number to its call-log date in milliseconds; it is static because the provider
	 * instance and the test both reach it.
	 */
	static final Map<String, Long> LOG = new HashMap<>();

	/** The system's call log: the entry of the selected number, dated from LOG. */
	public static class CallLogProvider extends ContentProvider {
		public boolean onCreate() { return true; }
		/**
		 * Only the first selection argument is read, as the number. An unknown number gives an
		 * empty cursor; a known one gives one row that fills the requested columns by position,
		 * with the LOG date first, then 60.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(p);
			if (LOG.containsKey(a[0]))
				c.addRow(new Object[]{LOG.get(a[0]), 60});
			return c;
		}
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	App app;

	@Before
	public void setUp() throws Exception {
		app = Robolectric.buildActivity(App.class).setup().get();
		EngineLog.clear();
	}

	void send(Intent intent) {
		// Idling after the broadcast lets receivers, and anything they post, run before the caller
		// checks the results.
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** An SMS-DELIVER PDU (GSM 7-bit, 2024-01-01 00:00 UTC) from the address and user data given in hex. */
	static byte[] pdu(String from, String data) {
		return HexFormat.of().parseHex("0004" + from + "000042101000000000" + data);
	}

	static Intent state(String state) {
		return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state);
	}

	@Test
	public void dialCallsOrOpensTheDialerOnlyWithTelephony() {
		// With true the number is called directly through ACTION_CALL; with false the dialer is
		// opened.
		TelephonyToolsImpl.dialNumber("123", true);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, intent.getAction());
		assertEquals("123", intent.getData().getLastPathSegment());
		TelephonyToolsImpl.dialNumber("456", false);
		assertEquals(Intent.ACTION_DIAL, shadowOf(app).getNextStartedActivity().getAction());
		// With PHONE_TYPE_NONE, supportTelephony is false and dialNumber starts no activity at
		// all.
		shadowOf(app.getSystemService(TelephonyManager.class)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
		assertFalse(TelephonyToolsImpl.supportTelephony());
		TelephonyToolsImpl.dialNumber("789", true);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void smsGoesToEachRecipientInTurn() throws Exception {
		TelephonyToolsImpl tools = new TelephonyToolsImpl(7);
		// Registers the receiver for sent results, which is what moves sending on to the next
		// recipient.
		tools.registerSMSOutListener();
		// the device's SMS service, which SmsManager asks for the subscription
		ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
			public IBinder asBinder() { return new Binder(); }
		});
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		// Only the first recipient is sent at once; each later one is sent after the previous
		// message's sent intent fires.
		assertTrue(TelephonyToolsImpl.sendMessage(new String[]{"1", "2", "3"}, "hello", null, false));
		for (String to : new String[]{"1", "2"}) {
			ShadowSmsManager.TextMultipartParams sent = sms.getLastSentMultipartTextMessageParams();
			assertEquals(to, sent.getDestinationAddress());
			assertEquals(List.of("hello"), sent.getParts());
			// Firing the sent intent and idling lets the receiver send to the next recipient, so
			// the next turn finds that address as the last one sent.
			sent.getSentIntents().get(0).send();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("3", sms.getLastSentMultipartTextMessageParams().getDestinationAddress());
		// The last recipient is sent without a sent intent, as nothing follows it.
		assertNull(sms.getLastSentMultipartTextMessageParams().getSentIntents());
		tools.unregisterReceivers();
	}

	@Test
	public void interactiveSmsAttachesTheReadableFiles() throws Exception {
		// The policy kills the process on an exposed file URI, and the activity is rebuilt
		// afterwards so it runs under that policy.
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectFileUriExposure().penaltyDeathOnFileUriExposure().build());
		app = Robolectric.buildActivity(App.class).setup().get();
		// The file lands in the exchange directory's attachments folder, with an extension taken
		// from the MIME type.
		String path = TelephonyToolsImpl.createFileFromBinaryData(new byte[]{1, 2}, "image/png");
		assertTrue(path, path.startsWith(Utils.getExchangeDirectory() + "/attachments/") && path.endsWith(".png"));
		assertArrayEquals(new byte[]{1, 2}, Files.readAllBytes(Paths.get(path)));
		// Attachments come as path and MIME pairs; "/none" cannot be read, so only the png ends up
		// in EXTRA_STREAM.
		assertTrue(TelephonyToolsImpl.sendMessage(new String[]{"1", "2"}, "hi", new String[]{path, "image/png", "/none", "text/plain"}, true));
		Intent chooser = shadowOf(app).getNextStartedActivity();
		// what a device checks as the chooser leaves the app
		chooser.migrateExtraStreamToClipData(app);
		chooser.prepareToLeaveProcess(app);
		Intent intent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, intent.getAction());
		// Recipients are joined with ";" into one address extra.
		assertEquals("1;2", intent.getStringExtra("address"));
		assertEquals("image/png", intent.getType());
		assertEquals(List.of(Uri.fromFile(new File(path))), intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void receivedSmsReachesTheEnginePerSender() throws Exception {
		TelephonyToolsImpl tools = new TelephonyToolsImpl(9);
		tools.registerSMSReceiveListener();
		// Three PDUs in the 3gpp format, the first two from the same sender address.
		Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION).putExtra("format", "3gpp").putExtra("pdus",
				new Object[]{pdu("0781551532F4", "02E834"), pdu("0781551532F4", "02F937"), pdu("04815595", "02EF35")});
		send(sms);
		// The first two PDUs become one engine line with their texts joined, and the third becomes
		// a separate line; the number at the end is the message time in milliseconds.
		assertEquals(List.of("NativeOnSmsReceive 9 5551234 hiyo 1704067200000", "NativeOnSmsReceive 9 5559 ok 1704067200000"), EngineLog.lines());
		tools.unregisterSMSReceiveListener();
		// Once the listener is unregistered, the same broadcast adds no lines.
		send(sms);
		assertEquals(2, EngineLog.lines().size());
	}

	@Test
	public void callsAreTrackedAndEndedByTheCallLog() throws Exception {
		ShadowContentResolver.registerProviderInternal(CallLog.AUTHORITY, new CallLogProvider());
		TelephonyToolsImpl tools = new TelephonyToolsImpl(5);
		tools.registerCallStateListeners();
		// An outgoing call to 100, then a ringing call from 200; the second RINGING without a
		// number adds no third call.
		send(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "100"));
		send(state(TelephonyManager.EXTRA_STATE_RINGING).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "200"));
		send(state(TelephonyManager.EXTRA_STATE_RINGING));
		List<PendingCall> calls = new ArrayList<>(TelephonyToolsImpl.pendingCalls);
		assertEquals(2, calls.size());
		PendingCall out = calls.get(0), in = calls.get(1);
		// In the outcome below, the log entry 400 ms after the outgoing call's date settles it,
		// while the one 401 ms before the incoming call's date leaves that call pending.
		LOG.put("100", out.date + 400);
		LOG.put("200", in.date - 401);
		// answered: with two pending calls the check waits 200 ms
		send(state(TelephonyManager.EXTRA_STATE_OFFHOOK));
		// The state change is only applied after the delay, so it has not happened yet.
		assertEquals(0, in.state);
		// One second covers the delay and lets the call-log check run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(List.of(in), TelephonyToolsImpl.pendingCalls);
		// The settled outgoing call is dropped from pendingCalls and its handle is reset to 0.
		assertEquals(0, out.handle);
		String o = "NativePhoneStateChanged 5 100 " + out.date + " 1 ", i = "NativePhoneStateChanged 5 200 " + in.date + " 0 ";
		// Each line holds the handle, number, date, 1 for the outgoing or 0 for the incoming call,
		// and a state: both calls registered with 0, the incoming answered with 1, the outgoing
		// ended with 3.
		assertEquals(List.of(o + 0, i + 0, i + 1, o + 3), EngineLog.lines());
		tools.unregisterReceivers();
		// Unregistering clears pendingCalls and removes this instance from the static instances.
		assertTrue(TelephonyToolsImpl.pendingCalls.isEmpty() && !TelephonyToolsImpl.instances.contains(tools));
		send(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "100"));
		// With no registered instance left, a new outgoing broadcast is not tracked.
		assertTrue(TelephonyToolsImpl.pendingCalls.isEmpty());
	}
}
