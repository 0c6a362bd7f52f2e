/*
 * Lists paper sizes, each tied to a fixed integer code, with AUTO and CUSTOM for no size and a
 * custom size. Parcels carry the ordinal, not the code.
 */
package com.e1c.mobile;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Стандартные размеры бумаги
 */
public enum PaperSize implements Parcelable {
    AUTO(-1), // Отсутствие указания на размер бумаги
    CUSTOM(0), // Произвольный нестандартный размер бумаги

    LETTER(0x01),
    LEGAL(0x05),
    EXECUTIVE(0x07),
    A4(0x09),
    A5(0x0B),
    B5(0x0D),
    ENV_10(0x14),
    ENV_DL(0x1B),
    ENV_C6(0x1F),
    JAPANESE_POSTCARD(0x2B),
    A6(0x46),
    DBL_JAPANESE_POSTCARD_ROTATED(0x52)
    ;

    public final int value;

    PaperSize(int value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // Underscores become spaces and only the first letter stays capital: ENV_10 gives "Env
        // 10", and A4 stays "A4".
        String str = super.toString().replace('_', ' ');
        if (str.length() == 0) {
            return "";
        } else if (str.length() == 1) {
            return str.toUpperCase();
        } else {
            return str.substring(0, 1).toUpperCase() + str.substring(1).toLowerCase();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as the ordinal, so reordering the constants changes what stored parcels mean.
        dest.writeInt(ordinal());
    }

    public static final Parcelable.Creator<PaperSize> CREATOR = new PaperSizeCreator();
}
