package app.chain;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.ArrayList;

/**
 * The CREATOR of a parcel of this package, picked by kind: 5 TextBlockParcel, 6
 * ScoredTextBlockParcel, 7 FramedTextParcel. Each reads back the fields its writeToParcel wrote,
 * by field id; corner points are android.graphics.Points. The items of a block are scored blocks,
 * and those of a scored block are framed ones; the items of a framed block are of a type this
 * package does not hold, so they are skipped.
 */
public final class ParcelCreator implements Parcelable.Creator {
    public final int kind;

    public ParcelCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel source) {
        int end = SafeParcelReader.validateObjectHeader(source);
        String label = null;
        String tag = null;
        Rect boundingBox = null;
        ArrayList items = new ArrayList();
        ArrayList points = null;
        float offsetX = 0f;
        float offsetY = 0f;
        while (source.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(source);
            int id = SafeParcelReader.getFieldId(header);
            // Kinds 5 and 7 write the points under 5; kind 6 writes them under 7.
            int pointsId = kind == 6 ? 7 : 5;
            if (id == 1) {
                label = SafeParcelReader.createString(source, header);
            } else if (id == 2) {
                boundingBox = SafeParcelReader.createParcelable(source, header, Rect.CREATOR);
            } else if (id == 3 && kind != 7) {
                items = SafeParcelReader.createTypedList(source, header, (Parcelable.Creator<Parcelable>)
                        (kind == 5 ? (Parcelable.Creator) ScoredTextBlockParcel.CREATOR : FramedTextParcel.CREATOR));
            } else if (id == 4) {
                tag = SafeParcelReader.createString(source, header);
            } else if (id == pointsId) {
                points = SafeParcelReader.createTypedList(source, header, Point.CREATOR);
            } else if (kind != 5 && id == (kind == 6 ? 5 : 6)) {
                offsetX = SafeParcelReader.readFloat(source, header);
            } else if (kind != 5 && id == (kind == 6 ? 6 : 7)) {
                offsetY = SafeParcelReader.readFloat(source, header);
            } else {
                SafeParcelReader.skipUnknownField(source, header);
            }
        }
        SafeParcelReader.ensureAtEnd(source, end);
        switch (kind) {
            case 5:
                return new TextBlockParcel(label, boundingBox, items, tag, points);
            case 6:
                return new ScoredTextBlockParcel(offsetX, offsetY, boundingBox, label, tag, items, points);
            default:
                return new FramedTextParcel(offsetX, offsetY, boundingBox, label, tag, items, points);
        }
    }

    @Override
    public Object[] newArray(int size) {
        switch (kind) {
            case 5:
                return new TextBlockParcel[size];
            case 6:
                return new ScoredTextBlockParcel[size];
            default:
                return new FramedTextParcel[size];
        }
    }
}
