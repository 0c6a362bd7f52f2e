/*
 * Builds a list holding one InternalRecordNdef per NdefRecord of the message, in the message's
 * order, each taking that record's TNF, type, id and payload from the NdefRecord getters.
 */
package com.e1c.mobile.nfc.ndef;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

import com.e1c.mobile.nfc.ndef.records.InternalRecordNdef;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns an NDEF message into its records, in order.
 */
public class NdefMessageParser
{
	public static List<InternalRecordNdef> parseMessageNdef(NdefMessage message)
	{
		List<InternalRecordNdef> records = new ArrayList<InternalRecordNdef>();

		for (NdefRecord record : message.getRecords())
			records.add(new InternalRecordNdef(record.getTnf(), record.getType(), record.getId(), record.getPayload()));

		return records;
	}
}
