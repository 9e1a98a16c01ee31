package app.collect;

import java.util.Comparator;

/**
 * A comparator that CompoundOrdering chains with another.
 */
public interface OrderingComparator extends Comparator {
}
