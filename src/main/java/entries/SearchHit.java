package entries;

/**
 * A record that RecordComparator orders by its sort key.
 */
public final class SearchHit {
    public final Comparable sortKey;

    public SearchHit(Comparable sortKey) {
        this.sortKey = sortKey;
    }
}
