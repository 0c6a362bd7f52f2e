/*
 * Runs foreground NFC tag scanning through static state shared by every caller.
 * startActiveScanning first ends any scan already running, then installs the tag handler and
 * lifecycle listener, enables foreground dispatch and shows a bottom popup. Closing that popup or
 * pressing its cancel button calls shutDownActiveScanning, which undoes those steps and tells
 * native code through NativeOnActiveScanningShutDown. During a scan, NfcNdefTagHandler turns each
 * dispatched tag into an NdefTag, stores it as the last scanned tag and reports it to native code.
 * Both native callbacks receive whatever nativeObject holds at that moment.
 */
package com.e1c.mobile;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.Build;
import android.os.Parcelable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.e1c.mobile.nfc.ndef.NdefMessageParser;
import com.e1c.mobile.nfc.ndef.NdefTag;
import com.e1c.mobile.nfc.ndef.records.InternalRecordNdef;

import java.util.Arrays;
import java.util.List;

public class NfcNdefTagManager
{
	/**
	 * Fetched once, when the class is initialized, using App.sActivity as it is then. It is null
	 * on devices without NFC, which the availability check and the dispatch helpers guard against.
	 */
	public static final NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(App.sActivity);
	public static final LifecycleListener activityListener = new NfcNdefActivityListener();
	public static final NfcTagHandler tagHandler = new NfcNdefTagHandler();

	public static long nativeObject;
	/**
	 * True from startActiveScanning until shutDownActiveScanning; the lifecycle listener reads it
	 * too.
	 */
	public static boolean isActiveScanning;
	public static NdefTag lastScannedNdefTag;
	public static PopupWindow popupWindow;

	/**
	 * All three capability queries give the same answer: an adapter exists and NFC is switched on.
	 */
	public static boolean backgroundScanningSupported()
	{
		return checkNFCAvailability();
	}
	public static boolean writeOnTagSupported()
	{
		return checkNFCAvailability();
	}
	public static boolean activeScanningSupported()
	{
		return checkNFCAvailability();
	}

	public static NdefTag getLastScannedNdefTag()
	{
		return lastScannedNdefTag;
	}
	public static long getNativeObject()
	{
		return nativeObject;
	}
	public static void setNativeObject(long newNativeObject)
	{
		nativeObject = newNativeObject;
	}
	public static void setLastScannedNdefTag(NdefTag newTag)
	{
		lastScannedNdefTag = newTag;
	}

	public static void pauseForegroundDispatch()
	{
		disableForegroundDispatch();
	}
	public static void resumeForegroundDispatch()
	{
		enableForegroundDispatch();
	}

	public static void startActiveScanning(String statusText)
	{
		// Starting while a scan is running first tears the old scan down, including its popup and
		// the native shutdown call.
		if (isActiveScanning)
			shutDownActiveScanning();
		
		isActiveScanning = true;
		
		App.sActivity.setNfcTagHandler(tagHandler);
		// Remove first so the listener is never registered twice
		App.sActivity.removeLifecycleListener(activityListener);
		App.sActivity.addLifecycleListener(activityListener);
		
		enableForegroundDispatch();

		Display display = App.sActivity.getWindowManager().getDefaultDisplay();
		Point displaySize = new Point();

		display.getSize(displaySize);

		// Square popup 30 px smaller than the shorter screen side; for example, 1080 x 1920 gives
		// 1050 x 1050.
		int popupSize = Math.min(displaySize.x, displaySize.y) - 30;

		View popupView = LayoutInflater.from(App.sActivity).inflate(R.layout.nfc_scan_popup, null);
		popupWindow = new PopupWindow(popupView, popupSize, popupSize, true);
		popupWindow.setAnimationStyle(R.style.popup_animation_fade_style);
		popupWindow.setOnDismissListener(new DismissListener());

		TextView readyToScanText = popupView.findViewById(R.id.text_readytoscan);
		readyToScanText.setText(Utils.NativeLoadString("IDS_NFCTOOLS_ANDROID_READYTOSCAN"));
		
		TextView statusTextView = popupView.findViewById(R.id.text_statustip);
		statusTextView.setText(statusText);
		
		Button cancelButton = popupView.findViewById(R.id.button_cancelscan);
		cancelButton.setOnClickListener(new CancelClickListener());
		cancelButton.setText(Utils.NativeLoadString("IDS_NFCTOOLS_ANDROID_CANCELSCAN"));

		popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
	}
	public static synchronized void shutDownActiveScanning()
	{
		if (!isActiveScanning)
			return;
		
		// Cleared before the popup is dismissed. The dismiss fires DismissListener, which
		// re-enters on the same thread, and the flag makes that nested call return at the guard.
		isActiveScanning = false;

		App.sActivity.removeLifecycleListener(activityListener);
		App.sActivity.removeNfcTagHandler();

		disableForegroundDispatch();

		NativeOnActiveScanningShutDown(nativeObject);
		
		if (popupWindow != null && popupWindow.isShowing())
		{
			popupWindow.dismiss();
			popupWindow = null;
		}
	}
	
	private static boolean checkNFCAvailability() 
	{
		return nfcAdapter != null && nfcAdapter.isEnabled();
	}

	/**
	 * While active, routes NFC intents to this activity and keeps the system from choosing another
	 * app.
	 */
	private static void enableForegroundDispatch()
	{
		if (nfcAdapter == null)
			return;

		App currentActivity = App.sActivity;
		Intent tagIntent = new Intent(currentActivity, App.class);
		
		// SINGLE_TOP delivers the tag intent to the running activity instance instead of starting
		// a new one.
		tagIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		// Android 12 and later require an explicit mutability flag. The intent is mutable so the
		// system can add the tag extras to it.
		PendingIntent pendingIntent = PendingIntent.getActivity(currentActivity, 0, tagIntent, 
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
		
		IntentFilter ndefFilter = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
		IntentFilter[] intentFilters = new IntentFilter[] { ndefFilter };

		// Techs inside one inner array must all be present, and the outer array lists
		// alternatives. A tag therefore matches if it offers either Ndef or NdefFormatable.
		String[][] techListsArray = new String[][] {new String[] {NdefTag.NDEF_TECH}, 
			new String[] {NdefTag.NDEF_FORMATABLE_TECH} };

		nfcAdapter.enableForegroundDispatch(currentActivity, pendingIntent, intentFilters, techListsArray);
	}
	private static void disableForegroundDispatch() 
	{
		if (nfcAdapter != null)
			nfcAdapter.disableForegroundDispatch(App.sActivity);
	}

	public static native void NativeOnNdefTagScanned(long nativeObject, int maxSize);
	public static native void NativeOnActiveScanningShutDown(long nativeObject);
	
	public static class NfcNdefTagHandler implements NfcTagHandler
	{
		/**
		 * Only the first NDEF message is parsed. maxSize keeps NdefTag's default when the tag has
		 * no Ndef tech. ndefFormatable is set only when the tag lists that tech, and records are
		 * set only when the intent carried a message.
		 */
		@Override
		public void handleTag(Tag tag, Parcelable[] messages) 
		{
			NdefMessage ndefMessage = null;

			if (messages != null)
				ndefMessage = (NdefMessage)messages[0];

			NdefTag ndefTag = new NdefTag();
			Ndef ndef = null;

			List<String> tagTechList = Arrays.asList(tag.getTechList());

			ndef = Ndef.get(tag);
			ndefTag.ndef = ndef;

			if (ndef != null)
				ndefTag.maxSize = ndef.getMaxSize();

			if (tagTechList.contains(NdefTag.NDEF_FORMATABLE_TECH))
			{
				ndefTag.ndefFormatable = NdefFormatable.get(tag);
			}

			if (ndefMessage != null)
			{
				List<InternalRecordNdef> parsedRecords = NdefMessageParser.parseMessageNdef(ndefMessage);
				ndefTag.records = parsedRecords.toArray(new InternalRecordNdef[0]);
			}

			NfcNdefTagManager.setLastScannedNdefTag(ndefTag);

			// The size is read back from the field just stored, so native code and
			// getLastScannedNdefTag see the same tag.
			NativeOnNdefTagScanned(nativeObject, lastScannedNdefTag.getMaxSize());
		}		
	}

	public static class NfcNdefActivityListener implements LifecycleListener
	{
		@Override
		public void onStart()
		{}
		/**
		 * Foreground dispatch may only be enabled while the activity is resumed. It is therefore
		 * dropped on pause and restored on resume, and only while a scan is active.
		 */
		@Override
		public void onResume()
		{
			if (NfcNdefTagManager.isActiveScanning)
				resumeForegroundDispatch();
		}
		@Override
		public void onPause()
		{
			if (NfcNdefTagManager.isActiveScanning)
				pauseForegroundDispatch();
		}
		@Override
		public void onStop()
		{}
		@Override
		public void onDestroy()
		{}
		@Override
		public void onRotate()
		{}
	}

	/**
	 * Shuts the scan down when its popup goes away.
	 */
	public static class DismissListener implements PopupWindow.OnDismissListener
	{
		@Override
		public void onDismiss()
		{
			shutDownActiveScanning();
		}
	}

	/**
	 * Shuts the scan down when the popup's cancel button is pressed.
	 */
	public static class CancelClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View view)
		{
			shutDownActiveScanning();
		}
	}
}
