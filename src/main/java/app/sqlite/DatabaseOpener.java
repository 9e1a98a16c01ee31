package app.sqlite;

import androidx.sqlite.db.SupportSQLiteOpenHelper;

/**
 * Factory seam: each call to open builds a helper for one configuration.
 */
public interface DatabaseOpener {

    /** Creates a helper for the given configuration. */
    DatabaseHelper open(SupportSQLiteOpenHelper.Configuration config);
}
