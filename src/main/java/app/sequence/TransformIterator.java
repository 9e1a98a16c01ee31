/*
 * Iterator with two modes. Type 0 applies a SequenceSource's function to each element of its
 * source sequence. Type 1 walks Map entries and returns their keys, remembering the last entry so
 * remove can drop it together with its collection value.
 */
package app.sequence;

import kotlin.jvm.functions.Function1;

import app.marker.Marker;

import kotlin.sequences.Sequence;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public final class TransformIterator implements Iterator {

    public final int type;
    public final Iterator iterator;
    /**
     * Type 0: the SequenceSource holding the function. Type 1: the last entry returned, or null
     * after remove.
     */
    public Object current;

    public TransformIterator(Marker marker, Iterator it) {
        this.type = 1;
        this.iterator = it;
    }

    public TransformIterator(SequenceSource sequenceSource) {
        this.type = 0;
        this.current = sequenceSource;
        // The source sequence is iterated once, when this iterator is built.
        this.iterator = ((Sequence) sequenceSource.source).iterator();
    }

    @Override
    public final boolean hasNext() {
        switch (this.type) {
            case 0:
                return this.iterator.hasNext();
            default:
                return this.iterator.hasNext();
        }
    }

    @Override
    public final Object next() {
        switch (this.type) {
            case 0:
                return ((Function1) ((SequenceSource) this.current).function).invoke(this.iterator.next());
            default:
                Map.Entry entry = (Map.Entry) this.iterator.next();
                this.current = entry;
                // The entry is kept so a later remove knows which value collection to clear.
                return entry.getKey();
        }
    }

    @Override
    public final void remove() {
        switch (this.type) {
            case 0:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            default:
                Map.Entry entry = (Map.Entry) this.current;
                if ((entry != null ? 1 : 0) != 0) {
                    Collection collection = (Collection) entry.getValue();
                    // The entry is removed from the backing map first, then its value collection
                    // is emptied.
                    this.iterator.remove();
                    collection.size();
                    collection.clear();
                    // Clearing the entry makes a second remove without next throw the error below.
                    this.current = null;
                    return;
                }
                throw new IllegalStateException("no calls to next() since the last call to remove()");
        }
    }
}
