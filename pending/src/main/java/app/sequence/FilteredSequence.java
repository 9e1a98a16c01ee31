package app.sequence;

import app.functions.Continuation;

import java.util.Iterator;

/**
 * Keeps the source elements whose predicate result equals expected. Each iterator asks the source
 * for a new iterator.
 */
public final class FilteredSequence implements Sequence {

    public final Sequence source;
    public final Continuation predicate;
    public final boolean expected;

    public FilteredSequence(Sequence sequence, boolean z, Continuation fn) {
        this.source = sequence;
        this.expected = z;
        this.predicate = fn;
    }

    @Override
    public Iterator iterator() {
        return new FilterIterator(this);
    }
}
