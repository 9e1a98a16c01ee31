/*
 * Iterator with two modes chosen by constructor. Kind 0 draws from a SourceIterator over a
 * LimitedSequence's source and stops after at most 8 elements. Kind 1 wraps any iterator and
 * returns each element as an IndexedValue whose index counts up from 0. Both modes refuse remove.
 */
package app.sequence;

import kotlin.jvm.internal.Intrinsics;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IndexedValue;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class CountingIterator implements Iterator {

    public final int kind;
    public final Iterator iterator;
    /**
     * Kind 0: elements still allowed, starting at 8. Kind 1: index to give the next element.
     */
    public int remaining;

    public CountingIterator(Iterator it) {
        this.kind = 1;
        Intrinsics.checkNotNull(it, "iterator");
        this.iterator = it;
    }

    public CountingIterator(LimitedSequence limitedSequence) {
        this.kind = 0;
        this.remaining = 8;
        SequenceSource sequenceSource = limitedSequence.sequence;
        this.iterator = new SourceIterator(sequenceSource);
    }

    @Override
    public final boolean hasNext() {
        switch (this.kind) {
            case 0:
                // The cap is checked first, so after 8 elements the source is not asked again.
                return remaining > 0 && iterator.hasNext();
            default:
                return iterator.hasNext();
        }
    }

    @Override
    public final Object next() {
        switch (this.kind) {
            case 0:
                int i = remaining;
                if (i == 0) {
                    throw new NoSuchElementException();
                }
                remaining = i - 1;
                return iterator.next();
            default:
                int checkIndexOverflow = this.remaining;
                this.remaining = checkIndexOverflow + 1;
                // The counter turns negative only after passing Integer.MAX_VALUE, which is
                // reported as an index overflow instead of a wrong index.
                if (checkIndexOverflow < 0) {
                    CollectionsKt.throwIndexOverflow();
                    throw null;
                }
                return new IndexedValue(checkIndexOverflow, this.iterator.next());
        }
    }

    @Override
    public final void remove() {
        switch (this.kind) {
            case 0:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            default:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        }
    }
}
