package com.e1c.mobile;

import android.nfc.Tag;
import android.os.Parcelable;

/**
 * Receives a tag that the NFC service delivered to App, with the NDEF messages it carried (null
 * when there were none).
 */
public interface NfcTagHandler
{
	void handleTag(Tag tag, Parcelable[] messages);
}
