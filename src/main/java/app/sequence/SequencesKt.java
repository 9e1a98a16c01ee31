/*
 * Helpers that build sequences over iterators, lazily map sequences, and collect sequences into
 * lists.
 */
package app.sequence;

import kotlin.jvm.internal.Intrinsics;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;

import kotlin.jvm.functions.Function1;

import kotlin.sequences.Sequence;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class SequencesKt extends SequencesBase {

    public static Sequence asSequence(Iterator it) {
        Intrinsics.checkNotNull(it, "<this>");
        return new ConstrainedSequence(new IteratorSequence(0, it));
    }

    public static SequenceSource map(Sequence sequence, Function1 continuation) {
        Intrinsics.checkNotNull(sequence, "<this>");
        // Nothing is applied here; the function runs on each element only as a TransformIterator
        // advances.
        return new SequenceSource(sequence, continuation);
    }

    /**
     * Fully drains the sequence, so it must be finite.
     */
    public static List toList(Sequence sequence) {
        Iterator it = sequence.iterator();
        if (!it.hasNext()) {
            // Empty input gives the shared empty list, a single element gives a one-element list,
            // and two or more fill a new ArrayList.
            return EmptyList.INSTANCE;
        }
        Object next = it.next();
        if (!it.hasNext()) {
            return CollectionsKt.listOf(next);
        }
        ArrayList arrayList = new ArrayList();
        arrayList.add(next);
        while (it.hasNext()) {
            arrayList.add(it.next());
        }
        return arrayList;
    }
}
