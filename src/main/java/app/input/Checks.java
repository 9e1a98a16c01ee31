/*
 * Throws NullPointerException with the given message when value is null.
 */
package app.input;

public abstract class Checks {
    public static void requireNotNull(Object value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
    }
}
