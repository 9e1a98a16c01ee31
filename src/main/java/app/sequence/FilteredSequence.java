/*
 * Sequence whose elements are the source elements whose predicate result equals expected. Each
 * iterator call starts a new FilterIterator over a new source iterator.
 */
package app.sequence;

import kotlin.jvm.functions.Function1;

import kotlin.sequences.Sequence;
import java.util.Iterator;

public final class FilteredSequence implements Sequence {

    public final Sequence source;
    public final Function1 predicate;
    public final boolean expected;

    public FilteredSequence(Sequence sequence, boolean z, Function1 fn) {
        this.source = sequence;
        this.expected = z;
        this.predicate = fn;
    }

    @Override
    public Iterator iterator() {
        return new FilterIterator(this);
    }
}
