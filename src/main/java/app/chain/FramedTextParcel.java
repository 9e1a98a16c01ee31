/*
 * Holds the same values as ScoredTextBlockParcel but writes points under id 5 and the floats under
 * 6 and 7, so the two parcels differ in field order even though the constructors match.
 */
package app.chain;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import parcel.BaseParcelable;

public final class FramedTextParcel extends BaseParcelable {
    public static final Parcelable.Creator<FramedTextParcel> CREATOR = new ParcelCreator(7);

    public final String label;
    public final Rect boundingBox;
    public final List items;
    public final String tag;
    public final List points;
    public final float offsetX;
    public final float offsetY;

    /**
     * Lists are stored as passed, not copied; the two Strings and the two floats share types, so
     * swapped arguments compile unnoticed.
     */
    public FramedTextParcel(float offsetX, float offsetY, Rect boundingBox, String label, String tag, ArrayList items, ArrayList points) {
        this.label = label;
        this.boundingBox = boundingBox;
        this.items = items;
        this.tag = tag;
        this.points = points;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int pos = ParcelWriter.beginObjectHeader(dest, 20293);
        ParcelWriter.writeString(dest, 1, this.label);
        ParcelWriter.writeParcelable(dest, 2, this.boundingBox, flags);
        ParcelWriter.writeTypedList(dest, 3, this.items);
        ParcelWriter.writeString(dest, 4, this.tag);
        ParcelWriter.writeTypedList(dest, 5, this.points);
        // Each float is preceded by a hand-written field header of length 4, the size writeFloat
        // adds.
        ParcelWriter.writeHeader(dest, 6, 4);
        dest.writeFloat(this.offsetX);
        ParcelWriter.writeHeader(dest, 7, 4);
        dest.writeFloat(this.offsetY);
        ParcelWriter.finishObjectHeader(dest, pos);
    }
}
