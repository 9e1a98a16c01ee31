package entries;

/**
 * A record that RecordComparator orders by its sort key.
 */
public final class PlaylistEntry {
    public final Comparable sortKey;

    public PlaylistEntry(Comparable sortKey) {
        this.sortKey = sortKey;
    }
}
