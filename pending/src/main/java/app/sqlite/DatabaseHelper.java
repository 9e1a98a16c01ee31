package app.sqlite;

import database.SqliteDatabase;

import java.io.Closeable;

/**
 * Extends Closeable, so callers can release it with try-with-resources.
 */
public interface DatabaseHelper extends Closeable {

    SqliteDatabase getConnection();

    void setWriteAheadLoggingEnabled(boolean enabled);
}
