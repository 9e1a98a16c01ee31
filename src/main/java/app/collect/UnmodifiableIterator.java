package app.collect;

import java.util.Iterator;

/**
 * An iterator over an immutable collection: remove always throws.
 */
public abstract class UnmodifiableIterator implements Iterator {

    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }
}
