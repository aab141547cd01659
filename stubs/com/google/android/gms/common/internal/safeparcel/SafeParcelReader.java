// Stand-in for Google Play services' SafeParcelReader (outside library): reads fields written as a header int (field id in the low 16 bits, byte size in the high 16 bits) after an object header (its byte size).
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcel;

public class SafeParcelReader {

    /** validateObjectHeader: returns the position where the object ends. */
    public static int K(Parcel in) {
        int size = in.readInt();
        return in.dataPosition() + size;
    }

    /** readHeader */
    public static int C(Parcel in) {
        return in.readInt();
    }

    /** getFieldId */
    public static int v(int header) {
        return header & 0xFFFF;
    }

    /** createString */
    public static String p(Parcel in, int header) {
        return in.readString();
    }

    /** skipUnknownField */
    public static void J(Parcel in, int header) {
        in.setDataPosition(in.dataPosition() + (header >>> 16));
    }

    /** ensureAtEnd */
    public static void u(Parcel in, int end) {
        if (in.dataPosition() != end) throw new IllegalStateException("Overread allowed size end=" + end);
    }
}
