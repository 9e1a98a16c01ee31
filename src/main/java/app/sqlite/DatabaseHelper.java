/*
 * Closeable holder of a SupportSQLiteDatabase connection with a write-ahead-logging switch.
 */
package app.sqlite;

import androidx.sqlite.db.SupportSQLiteDatabase;

import java.io.Closeable;

public interface DatabaseHelper extends Closeable {

    SupportSQLiteDatabase getConnection();

    void setWriteAheadLoggingEnabled(boolean enabled);
}
