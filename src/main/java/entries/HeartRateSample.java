package entries;

/**
 * A record that RecordComparator orders by its sort key.
 */
public final class HeartRateSample {
    public final Comparable sortKey;

    public HeartRateSample(Comparable sortKey) {
        this.sortKey = sortKey;
    }
}
