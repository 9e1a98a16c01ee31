package app.text;

import kotlin.jvm.functions.Function1;
import kotlin.text.MatchResult;

/** How a match sequence steps on: ALL goes from each match to the next one, null after the last. */
public enum MatchMode implements Function1<Object, Object> {
    ALL;

    @Override
    public Object invoke(Object match) {
        return ((MatchResult) match).next();
    }
}
