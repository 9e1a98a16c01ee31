package app.chain;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.List;

/**
 * The safe-parcel field writer in the form the parcels of this package call it: play-services'
 * SafeParcelWriter, with null values left out and the header writes it keeps to itself.
 */
public final class ParcelWriter {
    private ParcelWriter() {
    }

    /** Opens an object (or field) header under the id; returns the position finishObjectHeader takes. */
    public static int beginObjectHeader(Parcel dest, int id) {
        dest.writeInt(0xFFFF0000 | id);
        dest.writeInt(0);
        return dest.dataPosition();
    }

    public static void finishObjectHeader(Parcel dest, int position) {
        SafeParcelWriter.finishObjectHeader(dest, position);
    }

    /** A field header for a value of the given size in bytes. */
    public static void writeHeader(Parcel dest, int id, int size) {
        if (size >= 0xFFFF) {
            dest.writeInt(0xFFFF0000 | id);
            dest.writeInt(size);
        } else {
            dest.writeInt((size << 16) | id);
        }
    }

    public static void writeString(Parcel dest, int id, String value) {
        SafeParcelWriter.writeString(dest, id, value, false);
    }

    public static void writeParcelable(Parcel dest, int id, Parcelable value, int flags) {
        SafeParcelWriter.writeParcelable(dest, id, value, flags, false);
    }

    public static void writeTypedList(Parcel dest, int id, List list) {
        SafeParcelWriter.writeTypedList(dest, id, list, false);
    }
}
