/*
 * Closeable statement with positional binders. bindLong takes the value first and the index
 * second.
 */
package app.sqlite;

import java.io.Closeable;

public interface SqliteStatement extends Closeable {

    void bindString(int index, String value);

    void bindNull(int index);

    void bindDouble(int index, double value);

    void bindLong(long value, int index);

    void bindBlob(int index, byte[] value);
}
