package com.e1c.mobile;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads a PaperSize back from the ordinal that PaperSize.writeToParcel wrote.
 */
public final class PaperSizeCreator implements Parcelable.Creator<PaperSize> {

    @Override
    public PaperSize createFromParcel(Parcel source) {
        return PaperSize.values()[source.readInt()];
    }

    @Override
    public PaperSize[] newArray(int size) {
        return new PaperSize[size];
    }
}
