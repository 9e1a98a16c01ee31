/*
 * Holds the same values as TextBlockParcel plus two floats, in its own field layout: label, Rect,
 * items and tag take ids 1 to 4, offsetX and offsetY ids 5 and 6, and points id 7.
 */
package app.chain;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import parcel.BaseParcelable;

public final class ScoredTextBlockParcel extends BaseParcelable {
    public static final Parcelable.Creator<ScoredTextBlockParcel> CREATOR = new ParcelCreator(6);

    public final String label;
    public final Rect boundingBox;
    public final List items;
    public final String tag;
    public final float offsetX;
    public final float offsetY;
    public final List points;

    /**
     * Parameter order differs from the write order, and the two Strings and the two floats share
     * types, so swapped arguments still compile.
     */
    public ScoredTextBlockParcel(float offsetX, float offsetY, Rect boundingBox, String label, String tag, ArrayList items, ArrayList points) {
        this.label = label;
        this.boundingBox = boundingBox;
        this.items = items;
        this.tag = tag;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.points = points;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int pos = ParcelWriter.beginObjectHeader(dest, 20293);
        ParcelWriter.writeString(dest, 1, this.label);
        ParcelWriter.writeParcelable(dest, 2, this.boundingBox, flags);
        ParcelWriter.writeTypedList(dest, 3, this.items);
        ParcelWriter.writeString(dest, 4, this.tag);
        // Floats have no writer helper here: a header with length 4 is written by hand, followed
        // by the four bytes writeFloat adds.
        ParcelWriter.writeHeader(dest, 5, 4);
        dest.writeFloat(this.offsetX);
        ParcelWriter.writeHeader(dest, 6, 4);
        dest.writeFloat(this.offsetY);
        ParcelWriter.writeTypedList(dest, 7, this.points);
        ParcelWriter.finishObjectHeader(dest, pos);
    }
}
