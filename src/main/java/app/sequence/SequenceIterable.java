/*
 * Iterable whose type picks the iterator: type 0 walks match ranges in a TextInput, any other type
 * indexes a ListHolder's items.
 */
package app.sequence;

import app.text.MatchRangeIterator;
import app.text.TextInput;

import app.relay.ListHolder;

import java.util.Iterator;
import java.util.List;

public final class SequenceIterable implements Iterable {

    public final int type;
    public final Object source;

    public SequenceIterable(int i, Object obj) {
        this.type = i;
        this.source = obj;
    }

    @Override
    public Iterator iterator() {
        switch (this.type) {
            case 0:
                return new MatchRangeIterator((TextInput) this.source);
            default:
                // Each list element comes back as an IndexedValue with its position, starting at
                // 0.
                return new CountingIterator(((List) ((ListHolder) this.source).items).iterator());
        }
    }
}
