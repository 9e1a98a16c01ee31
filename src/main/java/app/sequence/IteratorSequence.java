/*
 * Sequence view over either an Iterator (type 0) or an Iterable (any other type).
 */
package app.sequence;

import kotlin.sequences.Sequence;
import java.util.Iterator;

public final class IteratorSequence implements Sequence {

    public final int type;
    public final Object source;

    public IteratorSequence(int i, Object obj) {
        this.type = i;
        this.source = obj;
    }

    @Override
    public Iterator iterator() {
        switch (this.type) {
            case 0:
                // Returns the same iterator every time, so a second traversal continues where the
                // first stopped.
                return (Iterator) this.source;
            default:
                return ((Iterable) this.source).iterator();
        }
    }
}
