package app.text;

import kotlin.jvm.functions.Function0;
import kotlin.text.Regex;

/**
 * The first element of a match sequence: the first match of pattern in text from start, or null
 * when there is none. MatchMode.ALL then steps from one match to the next.
 */
public final class MatchSeed implements Function0<Object> {
    public final Regex pattern;
    public final int start;
    public final CharSequence text;

    public MatchSeed(Regex pattern, int start, CharSequence text) {
        this.pattern = pattern;
        this.start = start;
        this.text = text;
    }

    @Override
    public Object invoke() {
        return pattern.find(text, start);
    }
}
