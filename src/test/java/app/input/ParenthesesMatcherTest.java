package app.input;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ParenthesesMatcherTest {

    @Test
    public void oneOuterPairIsStrippedWhenItWrapsTheWholeText() {
        assertTrue(ParenthesesMatcher.matchesUnwrapped("a", "a"));
        assertTrue(ParenthesesMatcher.matchesUnwrapped("( a )", "a"));
        assertTrue(ParenthesesMatcher.matchesUnwrapped("((a))", "(a)"));
        assertFalse(ParenthesesMatcher.matchesUnwrapped("((a))", "a"));
        // The first pair closes before the end, so it does not wrap the text.
        assertFalse(ParenthesesMatcher.matchesUnwrapped("(a)(b)", "a)(b"));
        assertFalse(ParenthesesMatcher.matchesUnwrapped("x(a)", "a"));
        assertFalse(ParenthesesMatcher.matchesUnwrapped("((a)", "(a"));
        assertFalse(ParenthesesMatcher.matchesUnwrapped("", "a"));
    }
}
