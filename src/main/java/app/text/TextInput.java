package app.text;

import kotlin.Pair;

/**
 * The text that MatchRangeIterator splits, how many ranges it may yield (0 for no limit) and the
 * delimiter search.
 */
public final class TextInput {

    public final CharSequence text;
    public final int limit;
    public final Spec spec;

    public TextInput(CharSequence text, int limit, Spec spec) {
        this.text = text;
        this.limit = limit;
        this.spec = spec;
    }

    public interface Spec {
        /**
         * The next delimiter at or after from, as (index, length), or null when there is none.
         */
        Pair<Integer, Integer> find(CharSequence text, int from);
    }
}
