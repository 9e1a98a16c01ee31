package app.sequence;

import kotlin.sequences.Sequence;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Hands out the wrapped sequence's iterator once; a second call throws, since the wrapped
 * sequence (an iterator turned into a sequence) cannot start over.
 */
public final class ConstrainedSequence implements Sequence {

    public final AtomicReference<Sequence> sequence;

    public ConstrainedSequence(Sequence sequence) {
        this.sequence = new AtomicReference<>(sequence);
    }

    @Override
    public Iterator iterator() {
        Sequence once = this.sequence.getAndSet(null);
        if (once == null) {
            throw new IllegalStateException("This sequence can be consumed only once.");
        }
        return once.iterator();
    }
}
