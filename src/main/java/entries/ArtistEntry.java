package entries;

/**
 * A record that RecordComparator orders by its sort key.
 */
public final class ArtistEntry {
    public final Comparable sortKey;

    public ArtistEntry(Comparable sortKey) {
        this.sortKey = sortKey;
    }
}
