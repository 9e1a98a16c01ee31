package app.sequence;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates a generated SequenceSource (type 1): the first element comes from the source, a
 * Function0, and each next one from the function applied to the one before; null ends the
 * sequence.
 */
public final class SourceIterator implements Iterator {

    public final SequenceSource sequence;
    public Object nextItem;
    // -2: first element not asked for yet, -1: need the next one, 0: done, 1: nextItem ready
    public int nextState = -2;

    public SourceIterator(SequenceSource sequence) {
        this.sequence = sequence;
    }

    private void calcNext() {
        if (this.nextState == -2) {
            this.nextItem = ((Function0) this.sequence.source).invoke();
        } else {
            this.nextItem = ((Function1) this.sequence.function).invoke(this.nextItem);
        }
        this.nextState = this.nextItem == null ? 0 : 1;
    }

    @Override
    public boolean hasNext() {
        if (this.nextState < 0) {
            calcNext();
        }
        return this.nextState == 1;
    }

    @Override
    public Object next() {
        if (this.nextState < 0) {
            calcNext();
        }
        if (this.nextState == 0) {
            throw new NoSuchElementException();
        }
        Object result = this.nextItem;
        this.nextState = -1;
        return result;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
