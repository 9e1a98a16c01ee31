package app.logging;

import java.util.List;

/**
 * String pieces for toString and log lines, and the exceptions the encoder chains throw.
 * The builders append their arguments in order; the exception makers return an unchecked
 * exception for the caller to throw.
 */
public final class LogFormatter {

    private LogFormatter() {
    }

    // a + x + b + y + c, left open so the caller can append the last field.
    public static StringBuilder start(String a, Object x, String b, Object y, String c) {
        return new StringBuilder(a).append(x).append(b).append(y).append(c);
    }

    public static StringBuilder startBuilder(String a, Object x, String b, Object y, String c) {
        return start(a, x, b, y, c);
    }

    public static StringBuilder startWithTwoInts(String a, int x, String b, int y, String c) {
        return start(a, x, b, y, c);
    }

    public static StringBuilder startWithStrings(String a, Object x, String b, Object y, String c) {
        return start(a, x, b, y, c);
    }

    public static StringBuilder newBuilder(String a, Object x, String b, Object y, String c) {
        return start(a, x, b, y, c);
    }

    public static StringBuilder builderOf(String a, Object x, String b, Object y, String c) {
        return start(a, x, b, y, c);
    }

    // Closes a builder: sb + x + end.
    public static String appendEnd(StringBuilder sb, Object x, String end) {
        return sb.append(x).append(end).toString();
    }

    public static String appendAndClose(StringBuilder sb, Object x, String end) {
        return appendEnd(sb, x, end);
    }

    public static String appendIntAndClose(StringBuilder sb, int x, String end) {
        return appendEnd(sb, x, end);
    }

    public static String appendSuffix(StringBuilder sb, Object x, String end) {
        return appendEnd(sb, x, end);
    }

    public static String join(StringBuilder sb, Object x, String end) {
        return appendEnd(sb, x, end);
    }

    public static String join(String a, Object x, String b) {
        return a + x + b;
    }

    public static String join(String a, Object b) {
        return a + b;
    }

    public static String concat(String a, Object x, String b) {
        return a + x + b;
    }

    public static String concatWithInt(String a, int x, String b) {
        return a + x + b;
    }

    // The number goes after the prefix, e.g. a channel name with its view id.
    public static String format(int id, String prefix) {
        return prefix + id;
    }

    public static String formatCount(int n, String prefix) {
        return prefix + n;
    }

    /**
     * The one failure of the encoder chains: no encoder is registered for the value's class.
     */
    public static RuntimeException failureFor(Object value) {
        String type = value == null ? "null" : value.getClass().getCanonicalName();
        return new RuntimeException("Couldn't find encoder for type " + type);
    }

    public static RuntimeException wrap(Object value) {
        return failureFor(value);
    }

    public static RuntimeException createException(Object value) {
        return failureFor(value);
    }

    public static RuntimeException unexpectedValue(Object value) {
        return failureFor(value);
    }

    public static RuntimeException formatError(Object value) {
        return failureFor(value);
    }

    public static RuntimeException failure(Object value) {
        return failureFor(value);
    }

    // Names the list element that could not be handled.
    public static RuntimeException elementFailure(int index, List list) {
        return new IllegalStateException("Cannot handle element " + index + " of " + list.size());
    }
}
