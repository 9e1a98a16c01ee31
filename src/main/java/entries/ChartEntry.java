package entries;

/**
 * A record that RecordComparator orders by its sort key.
 */
public final class ChartEntry {
    public final Comparable sortKey;

    public ChartEntry(Comparable sortKey) {
        this.sortKey = sortKey;
    }
}
