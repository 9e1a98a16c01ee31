package app.sequence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;
import org.junit.Test;

public class SequenceOperatorsTest {

    private static Sequence of(Object... values) {
        return new IteratorSequence(1, Arrays.asList(values));
    }

    @Test
    public void filterKeepsOrDropsTheMatchingElements() {
        Function1<Object, Object> even = x -> ((Integer) x) % 2 == 0;
        assertEquals(Arrays.asList(2, 4), SequencesKt.toList(new FilteredSequence(of(1, 2, 3, 4, 5), true, even)));
        assertEquals(Arrays.asList(1, 3, 5), SequencesKt.toList(new FilteredSequence(of(1, 2, 3, 4, 5), false, even)));
    }

    @Test
    public void distinctKeepsTheFirstElementOfEachKey() {
        Function1<Object, Object> firstLetter = x -> ((String) x).charAt(0);
        Iterator it = new DistinctIterator(of("apple", "avocado", "banana", "apricot", "blueberry", "cherry").iterator(), firstLetter);
        List<Object> out = new java.util.ArrayList<>();
        it.forEachRemaining(out::add);
        assertEquals(Arrays.asList("apple", "banana", "cherry"), out);
    }

    @Test
    public void limitStopsAfterEightElements() {
        Function0<Object> first = () -> 1;
        Function1<Object, Object> next = x -> (Integer) x + 1;
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8), SequencesKt.toList(new LimitedSequence(new SequenceSource(first, next, 1))));
    }

    @Test
    public void mapRunsPerElementAndAnIteratorSequenceIsConsumedOnce() {
        Function1<Object, Object> twice = x -> (Integer) x * 2;
        assertEquals(Arrays.asList(2, 4, 6), SequencesKt.toList(SequencesKt.map(of(1, 2, 3), twice)));

        Sequence once = SequencesKt.asSequence(Arrays.asList(1, 2).iterator());
        assertEquals(Arrays.asList(1, 2), SequencesKt.toList(once));
        assertThrows(IllegalStateException.class, once::iterator);
    }
}
