package com.e1c.mobile.nfc.ndef.records;

/**
 * One NDEF record as native code reads it: type name format, type, id and payload.
 */
public class InternalRecordNdef
{
	public short tnf;
	public byte[] type;
	public byte[] id;
	public byte[] payload;

	public InternalRecordNdef(short tnf, byte[] type, byte[] id, byte[] payload)
	{
		this.tnf = tnf;
		this.type = type;
		this.id = id;
		this.payload = payload;
	}
}
