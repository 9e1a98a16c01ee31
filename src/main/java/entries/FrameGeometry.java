package entries;

/**
 * A record that RecordComparator orders by its sort key.
 */
public final class FrameGeometry {
    public final Comparable sortKey;

    public FrameGeometry(Comparable sortKey) {
        this.sortKey = sortKey;
    }
}
