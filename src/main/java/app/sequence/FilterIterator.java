/*
 * Lazy iterator for FilteredSequence that keeps elements whose predicate result equals the
 * sequence's expected flag. hasNext and next share the state field: whichever runs first computes
 * one element ahead, and next consumes it and resets the state so the following call looks
 * further.
 */
package app.sequence;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class FilterIterator implements Iterator {

    public final FilteredSequence parent;
    public final Iterator iterator;
    public Object nextValue;
    // -1: not computed, 0: exhausted, 1: value ready
    public int state;

    public FilterIterator(FilteredSequence filteredSequence) {
        this.parent = filteredSequence;
        this.iterator = filteredSequence.source.iterator();
        this.state = -1;
    }

    public final void computeNext() {
        Iterator it = iterator;
        while (it.hasNext()) {
            Object arg = it.next();
            FilteredSequence filteredSequence = parent;
            // The predicate must return a Boolean; the result is compared with expected, so
            // expected false keeps the elements the predicate rejects.
            boolean result = ((Boolean) filteredSequence.predicate.invoke(arg)).booleanValue();
            if (result == filteredSequence.expected) {
                this.nextValue = arg;
                this.state = 1;
                return;
            }
        }
        this.state = 0;
    }

    @Override
    public final boolean hasNext() {
        // Repeated hasNext calls without next reuse the computed value instead of advancing the
        // source.
        if (state == -1) {
            computeNext();
        }
        if (state == 1) {
            return true;
        }
        return false;
    }

    @Override
    public final Object next() {
        if (state == -1) {
            computeNext();
        }
        if (state == 0) {
            throw new NoSuchElementException();
        }
        Object result = nextValue;
        // Clearing the held value lets the consumed element be collected.
        nextValue = null;
        state = -1;
        return result;
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
