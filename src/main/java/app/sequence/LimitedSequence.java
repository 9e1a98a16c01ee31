/*
 * Sequence that yields at most the first 8 elements of its SequenceSource, through
 * CountingIterator kind 0.
 */
package app.sequence;

import kotlin.sequences.Sequence;
import java.util.Iterator;

public final class LimitedSequence implements Sequence {

    public final SequenceSource sequence;

    public LimitedSequence(SequenceSource sequenceSource) {
        this.sequence = sequenceSource;
    }

    @Override
    public Iterator iterator() {
        return new CountingIterator(this);
    }
}
