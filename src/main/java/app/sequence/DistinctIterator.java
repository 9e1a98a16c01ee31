/*
 * Lazy iterator that passes on only the first element for each key the selector computes, dropping
 * later elements with an equal key. It relies on AbstractIterator calling computeNext, which
 * either supplies the next element or marks the end.
 */
package app.sequence;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.functions.Function1;

import kotlin.collections.AbstractIterator;

import java.util.HashSet;
import java.util.Iterator;

public final class DistinctIterator extends AbstractIterator {

    public final Iterator source;
    public final Function1 selector;
    /**
     * Keys already emitted; it grows with every distinct key for the iterator's lifetime.
     */
    public final HashSet seen;

    public DistinctIterator(Iterator iterator, Function1 fn) {
        super();
        Intrinsics.checkNotNull(iterator, "source");
        source = iterator;
        selector = fn;
        seen = new HashSet<>();
    }

    // Yields the next element whose key has not been seen yet.
    @Override
    public final void computeNext() {
        Iterator it = source;
        while (it.hasNext()) {
            Object obj = it.next();
            if (seen.add(selector.invoke(obj))) {
                setNext(obj);
                return;
            }
        }
        done();
    }
}
