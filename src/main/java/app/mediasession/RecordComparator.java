/*
 * A single Comparator whose ordering is chosen by the integer type given at construction.
 * compare() casts both arguments to the class its case expects, so callers must pass matching
 * elements or a ClassCastException follows. Most cases delegate to ComparisonUtils.compareNullable
 * on one field. Some cases swap the arguments to get a descending order.
 */
package app.mediasession;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.Comparator;
import java.util.Locale;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;
import entries.AlbumEntry;
import entries.ArtistEntry;
import entries.ChartEntry;
import entries.FrameGeometry;
import entries.HeartRateSample;
import entries.PlaylistEntry;
import entries.ScrollStore;
import entries.SearchHit;
import entries.TrackEntry;

import app.chain.ComparisonUtils;
import layout.LayoutEntry;
import app.translation.Candidate;
import app.translation.Hypothesis;

public final class RecordComparator implements Comparator {

    // selects which ordering compare() applies
    public final int type;

    /**
     * Any value outside 0 to 14 falls through to the default case, which orders Map.Entry values.
     */
    public RecordComparator(int type) {
        this.type = type;
    }

    @Override // java.util.Comparator
    public final int compare(Object first, Object second) {
        String otherLabel = null;
        String label = null;
        switch (this.type) {
            case 0:
                // The arguments are swapped, so files with a later lastModified sort first.
                return ComparisonUtils.compareNullable(((File) second).lastModified(), ((File) first).lastModified());
            case 1:
                // Both labels are lower-cased with Locale.ROOT, so "Beta" and "beta" compare equal
                // whatever the device locale. A missing label stays null and is passed to
                // compareNullable as null.
                String rawLabel = (String) ((Map) first).get("label");
                if (rawLabel != null) {
                    label = rawLabel.toLowerCase(Locale.ROOT);
                    Intrinsics.checkExpressionValueIsNotNull(label, "toLowerCase(...)");
                }
                String rawOtherLabel = (String) ((Map) second).get("label");
                if (rawOtherLabel != null) {
                    otherLabel = rawOtherLabel.toLowerCase(Locale.ROOT);
                    Intrinsics.checkExpressionValueIsNotNull(otherLabel, "toLowerCase(...)");
                }
                return ComparisonUtils.compareNullable(label, otherLabel);
            case 2:
                return ComparisonUtils.compareNullable(((Candidate) first).score, ((Candidate) second).score);
            case 3:
                // The arguments are swapped here as well, so a higher Hypothesis score sorts
                // first.
                return ComparisonUtils.compareNullable(((Hypothesis) second).score, ((Hypothesis) first).score);
            case 4:
                LayoutEntry layoutEntry = (LayoutEntry) first;
                LayoutEntry layoutEntry2 = (LayoutEntry) second;
                RecyclerView recyclerView = layoutEntry.recyclerView;
                // Entries that have a recyclerView come before entries that lack one. Among
                // entries on the same side of that split, pinned entries come before unpinned
                // ones.
                if ((recyclerView == null) != (layoutEntry2.recyclerView == null)) {
                    return recyclerView == null ? 1 : -1;
                }
                boolean pinned = layoutEntry.pinned;
                if (pinned != layoutEntry2.pinned) {
                    return pinned ? -1 : 1;
                }
                // higher primary first, then lower secondary first
                int primaryDelta = layoutEntry2.primary - layoutEntry.primary;
                if (primaryDelta != 0) {
                    return primaryDelta;
                }
                // Worked example: a first entry with primary 5 against a second with 3 gives 3 - 5
                // = -2, so the first entry sorts ahead. On equal primary values, secondary 1
                // against 4 gives -3.
                return layoutEntry.secondary - layoutEntry2.secondary;
            case 5:
                return ComparisonUtils.compareNullable(((TrackEntry) first).sortKey, ((TrackEntry) second).sortKey);
            case 6:
                return ComparisonUtils.compareNullable(((ChartEntry) first).sortKey, ((ChartEntry) second).sortKey);
            case 7:
                return ComparisonUtils.compareNullable(((AlbumEntry) first).sortKey, ((AlbumEntry) second).sortKey);
            case 8:
                return ComparisonUtils.compareNullable(((HeartRateSample) first).sortKey, ((HeartRateSample) second).sortKey);
            case 9:
                return ComparisonUtils.compareNullable(((FrameGeometry) first).sortKey, ((FrameGeometry) second).sortKey);
            case 10:
                return ComparisonUtils.compareNullable(((ArtistEntry) first).sortKey, ((ArtistEntry) second).sortKey);
            case 11:
                return ComparisonUtils.compareNullable(((PlaylistEntry) first).sortKey, ((PlaylistEntry) second).sortKey);
            case 12:
                return ComparisonUtils.compareNullable(((ScrollStore) first).sortKey, ((ScrollStore) second).sortKey);
            case 13:
                // Natural ordering of the elements themselves, with no null handling; a null first
                // argument throws NullPointerException.
                return ((Comparable) first).compareTo((Comparable) second);
            case 14:
                return ComparisonUtils.compareNullable(((SearchHit) first).sortKey, ((SearchHit) second).sortKey);
            default:
                // Orders entries by their Integer values in ascending order; values of any other
                // type fail the cast.
                return ((Integer) ((Map.Entry) first).getValue()).compareTo((Integer) ((Map.Entry) second).getValue());
        }
    }
}
