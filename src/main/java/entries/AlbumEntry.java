package entries;

/**
 * A record that RecordComparator orders by its sort key.
 */
public final class AlbumEntry {
    public final Comparable sortKey;

    public AlbumEntry(Comparable sortKey) {
        this.sortKey = sortKey;
    }
}
