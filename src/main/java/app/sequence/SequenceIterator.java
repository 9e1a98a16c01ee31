package app.sequence;

import java.util.Iterator;

import kotlin.sequences.Sequence;

/** Walks a sequence once, through the iterator the sequence gives. */
public final class SequenceIterator implements Iterator<Object> {
    public final Iterator<?> source;

    public SequenceIterator(Sequence<?> sequence) {
        this.source = sequence.iterator();
    }

    @Override
    public boolean hasNext() {
        return source.hasNext();
    }

    @Override
    public Object next() {
        return source.next();
    }
}
