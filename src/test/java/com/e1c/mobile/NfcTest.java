/*
 * Runs NfcNdefTagManager's static scanning API against a Robolectric App and the shadow of its
 * nfcAdapter. Active scanning shows a popup whose texts and cancel button are checked. An
 * NDEF_DISCOVERED intent delivered to the activity becomes an NdefTag reported to the engine.
 * Pausing and resuming switch the adapter's enabled or disabled activity only while scanning. The
 * support queries follow the adapter's enabled flag. Engine calls are read back as EngineLog
 * lines, which carry the native object set in setUp, so every expected line contains 7.
 */
package com.e1c.mobile;

import static com.e1c.mobile.NfcNdefTagManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.e1c.mobile.nfc.ndef.NdefTag;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NfcTest {
    ActivityController<App> app;
    ShadowNfcAdapter nfc;

    @Before
    public void setUp() throws Exception {
        app = Robolectric.buildActivity(App.class).setup();
        shadowOf(app.get().getPackageManager()).setSystemFeature("android.hardware.nfc", true); // a device with NFC
        isActiveScanning = false; // the manager's state outlives a test
        // nfcAdapter comes from the static import of the manager, so the shadow controls the same
        // adapter the code under test uses.
        nfc = shadowOf(nfcAdapter);
        // All three support queries start out true because the adapter is enabled here;
        // supportQueriesFollowTheAdapter relies on this.
        nfc.setEnabled(true);
        // The 7 is the value each expected EngineLog line carries after the method name, so counts
        // match only calls made for this object.
        setNativeObject(7);
        // The log is shared, so it is cleared to make each count belong to the current test alone.
        EngineLog.clear();
    }

    /**
     * Looks in the popup shown at the moment, so it is only usable while popupWindow is non-null,
     * that is, before a cancel clears it.
     */
    private TextView view(int id) {
        return (TextView) popupWindow.getContentView().findViewById(id);
    }

    @Test
    public void popupShowsTextsAndCancelOrDismissShutsDownOnce() throws Exception {
        // Starting again while a popup is showing closes the old popup and shows a new one with
        // the new status tip.
        startActiveScanning("old");
        PopupWindow old = popupWindow;
        startActiveScanning("Hold a tag");
        assertFalse(old.isShowing());
        assertTrue(popupWindow.isShowing());
        assertEquals("IDS_NFCTOOLS_ANDROID_READYTOSCAN", view(R.id.text_readytoscan).getText().toString());
        assertEquals("Hold a tag", view(R.id.text_statustip).getText().toString());
        assertEquals("IDS_NFCTOOLS_ANDROID_CANCELSCAN", view(R.id.button_cancelscan).getText().toString());
        view(R.id.button_cancelscan).performClick();
        // Two shutdown notices are logged by this point, across the replaced popup and the cancel
        // click.
        assertEquals(2, EngineLog.count("NativeOnActiveScanningShutDown 7"));
        // Cancelling also drops the manager's popupWindow reference.
        assertNull(popupWindow);

        // Dismissing the popup directly, without the button, must still end scanning.
        startActiveScanning("again");
        popupWindow.dismiss();
        assertFalse(isActiveScanning);
        shutDownActiveScanning();
        // The dismiss and the explicit shutDownActiveScanning together add one notice, not two, so
        // a second shutdown after the popup is gone reports nothing.
        assertEquals(3, EngineLog.count("NativeOnActiveScanningShutDown 7"));
    }

    @Test
    public void scannedTagBecomesNdefTagAndReachesEngine() throws Exception {
        startActiveScanning("s");
        Bundle extras = new Bundle();
        // The max length in the tag's extras is what later surfaces as getMaxSize and in the
        // engine line, which ends in 512.
        extras.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, 512);
        Tag tag = Tag.createMockTag(new byte[] {1, 2}, new int[] {6}, new Bundle[] {extras}, 0);
        // Two records: a URI record, checked only by type, and an external-type record whose tnf,
        // type, id and payload are each compared.
        NdefMessage message = new NdefMessage(NdefRecord.createUri("https://example.com"),
                new NdefRecord(NdefRecord.TNF_EXTERNAL_TYPE, "a:b".getBytes(), new byte[] {5}, new byte[] {9}));
        // newIntent delivers the intent to the running activity, the route a scanned tag takes
        // while active scanning is on.
        app.newIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[] {message}));

        NdefTag scanned = getLastScannedNdefTag();
        assertEquals(512, scanned.getMaxSize());
        assertEquals(2, scanned.records.length);
        assertArrayEquals(NdefRecord.RTD_URI, scanned.records[0].type);
        var record = scanned.records[1];
        assertEquals(NdefRecord.TNF_EXTERNAL_TYPE, record.tnf);
        assertArrayEquals("a:b".getBytes(), record.type);
        assertArrayEquals(new byte[] {5}, record.id);
        assertArrayEquals(new byte[] {9}, record.payload);
        assertEquals(1, EngineLog.count("NativeOnNdefTagScanned 7 512"));
    }

    @Test
    public void pauseAndResumeSwitchDispatchOnlyWhileScanning() {
        startActiveScanning("s");
        assertSame(app.get(), nfc.getEnabledActivity());
        // The shadow's recorded activities are cleared so the assertions after pause and resume
        // see only what those calls set.
        ReflectionHelpers.setField(nfc, "enabledActivity", null);
        ReflectionHelpers.setField(nfc, "disabledActivity", null);
        app.pause();
        assertSame(app.get(), nfc.getDisabledActivity());
        app.resume();
        assertSame(app.get(), nfc.getEnabledActivity());

        // Once scanning is shut down, a pause/resume cycle must leave the enabled activity unset.
        shutDownActiveScanning();
        ReflectionHelpers.setField(nfc, "enabledActivity", null);
        app.pause().resume();
        assertNull(nfc.getEnabledActivity());
    }

    @Test
    public void supportQueriesFollowTheAdapter() {
        assertTrue(activeScanningSupported() && backgroundScanningSupported()
                && writeOnTagSupported());
        // Turning the adapter off makes all three queries false together.
        nfc.setEnabled(false);
        assertFalse(activeScanningSupported() || backgroundScanningSupported()
                || writeOnTagSupported());
    }
}
