package entries;

/**
 * A record that RecordComparator orders by its sort key.
 */
public final class ScrollStore {
    public final Comparable sortKey;

    public ScrollStore(Comparable sortKey) {
        this.sortKey = sortKey;
    }
}
