package app.collect;

import java.util.Comparator;

/**
 * Base of the comparators built from other comparators.
 */
public abstract class Ordering implements Comparator {

    /**
     * The tree's subclasses pass 0; the value selects nothing.
     */
    public Ordering(int unused) {
    }
}
