package entries;

/**
 * A record that RecordComparator orders by its sort key.
 */
public final class TrackEntry {
    public final Comparable sortKey;

    public TrackEntry(Comparable sortKey) {
        this.sortKey = sortKey;
    }
}
