/*
 * Carries a label, a bounding Rect, two lists and a tag across a Parcel. writeToParcel opens an
 * object header, writes each value under a field id from 1 to 5, then closes the header with the
 * position the opening call returned.
 */
package app.chain;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import parcel.BaseParcelable;

public final class TextBlockParcel extends BaseParcelable {
    public static final Parcelable.Creator<TextBlockParcel> CREATOR = new ParcelCreator(5);

    public final String label;
    public final Rect boundingBox;
    public final List items;
    public final String tag;
    public final List points;

    /**
     * Keeps the lists as given rather than copying them, so the caller's later changes show
     * through.
     */
    public TextBlockParcel(String label, Rect boundingBox, ArrayList items, String tag, ArrayList points) {
        this.label = label;
        this.boundingBox = boundingBox;
        this.items = items;
        this.tag = tag;
        this.points = points;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int pos = ParcelWriter.beginObjectHeader(dest, 20293);
        ParcelWriter.writeString(dest, 1, this.label);
        ParcelWriter.writeParcelable(dest, 2, this.boundingBox, flags);
        ParcelWriter.writeTypedList(dest, 3, this.items);
        ParcelWriter.writeString(dest, 4, this.tag);
        ParcelWriter.writeTypedList(dest, 5, this.points);
        ParcelWriter.finishObjectHeader(dest, pos);
    }
}
