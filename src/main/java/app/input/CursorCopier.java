/*
 * Runs a query on the work database and, when asked, gives back a cursor whose rows are all in
 * memory. If fillWindow is set and the cursor is windowed but its window holds fewer rows than the
 * total, every row is copied into a MatrixCursor and the database cursor is closed. Otherwise the
 * database cursor itself is returned, and the caller owns whichever cursor comes back.
 */
package app.input;

import android.database.AbstractWindowedCursor;
import android.database.Cursor;
import android.database.MatrixCursor;

import androidx.work.impl.WorkDatabase;

import androidx.sqlite.db.SupportSQLiteQuery;
import kotlin.io.CloseableKt;

public abstract class CursorCopier {
    public static final Cursor queryCopy(WorkDatabase db, SupportSQLiteQuery query, boolean fillWindow) {
        Cursor c = (db.query(query));
        if (fillWindow && c instanceof AbstractWindowedCursor) {
            AbstractWindowedCursor windowed = (AbstractWindowedCursor) c;
            int count = (windowed.getCount());
            // Copies the rows into memory when the window does not hold all of them.
            if ((windowed.hasWindow() ? windowed.getWindow().getNumRows() : count) < count) {
                MatrixCursor copy;
                try {
                    // The count from getCount serves only as the initial capacity.
                    copy = new MatrixCursor(c.getColumnNames(), c.getCount());
                    while (c.moveToNext()) {
                        Object[] row = new Object[c.getColumnCount()];
                        int columnCount = c.getColumnCount();
                        for (int i = 0; i < columnCount; i++) {
                            Object v;
                            // The type codes follow Cursor.FIELD_TYPE_*: 0 null, 1 integer, 2
                            // float, 3 string and 4 blob, so each value keeps its stored type.
                            switch (c.getType(i)) {
                                case 0:
                                    v = (null);
                                    break;
                                case 1:
                                    v = (c.getLong(i));
                                    break;
                                case 2:
                                    v = (c.getDouble(i));
                                    break;
                                case 3:
                                    v = (c.getString(i));
                                    break;
                                case 4:
                                    v = (c.getBlob(i));
                                    break;
                                default:
                                    // Any other type code aborts the copy, and the catch below
                                    // closes the cursor.
                                    throw new IllegalStateException();
                            }

                            row[i] = v;
                        }

                        copy.addRow(row);
                    }
                } catch (Throwable e) {
                    // closeFinally closes the cursor and adds any close failure to e as
                    // suppressed, then e is rethrown.
                    CloseableKt.closeFinally(c, e);
                    throw e;
                }

                // The source cursor is closed only after every row has been read into the copy.
                c.close();
                return (copy);
            }
        }

        return (c);
    }
}
