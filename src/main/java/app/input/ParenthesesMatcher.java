/*
 * Decides whether current equals cached, either directly or after removing one outer pair of
 * parentheses that encloses the whole string and trimming what is inside.
 */
package app.input;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public abstract class ParenthesesMatcher {
    // Also matches when current is cached wrapped in one pair of parentheses.
    public static boolean matchesUnwrapped(String current, String cached) {
        if (current.equals(cached)) {
            return true;
        } else {
            // An empty string that differs from cached never matches.
            if (current.length() != 0) {
                int position = 0;
                int depth = 0;
                int index = 0;

                while (position < current.length()) {
                    char it = current.charAt(position);
                    int nextIndex = index + 1;
                    // The first character must open the wrapping pair.
                    if (index == 0 && it != '(') {
                        return false;
                    }

                    if (it == '(') {
                        ++depth;
                    } else if (it == ')') {
                        --depth;
                        // The outer pair must close at the last character. For "(a)(b)" the depth
                        // returns to 0 at index 2, so the check fails.
                        if (depth == 0 && index != current.length() - 1) {
                            return false;
                        }
                    }

                    position++;
                    index = nextIndex;
                }

                // Once the input is balanced and wrapped, the outer pair is cut off: "( x )" gives
                // "x" after trimming and matches a cached "x". Unbalanced input such as "((a)"
                // ends at depth 1 and fails.
                if (depth == 0) {
                    String inner = (current.substring(1, current.length() - 1));
                    return Intrinsics.areEqual(StringsKt.trim(inner).toString(), cached);
                }
            }

            return false;
        }
    }

}
