package com.e1c.mobile.nfc.ndef;

import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;

import com.e1c.mobile.nfc.ndef.records.InternalRecordNdef;

/**
 * A scanned tag as native code sees it: its NDEF technologies, max NDEF size and the records of its
 * first NDEF message.
 */
public class NdefTag
{
	public static final String NDEF_TECH = Ndef.class.getName();
	public static final String NDEF_FORMATABLE_TECH = NdefFormatable.class.getName();

	public Ndef ndef;
	public NdefFormatable ndefFormatable;
	public int maxSize;
	public InternalRecordNdef[] records;

	public int getMaxSize()
	{
		return maxSize;
	}
}
