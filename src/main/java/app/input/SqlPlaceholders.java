/*
 * Appends count question marks separated by commas, so count 3 gives "?,?,?" while zero or a
 * negative count appends nothing.
 */
package app.input;

public abstract class SqlPlaceholders {
    public static final void appendPlaceholders(int count, StringBuilder builder) {
        for(int i = 0; i < count; ++i) {
            builder.append("?");
            if (i < count - 1) {
                builder.append(",");
            }
        }

    }
}
