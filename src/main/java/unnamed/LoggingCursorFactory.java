/*
 * SQLite cursor factory that hands each query, wrapped in a QueryWrapper, to the logger before
 * building a plain SQLiteCursor over it.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

public class LoggingCursorFactory implements SQLiteDatabase.CursorFactory {
    public final QueryLogger logger;

    public LoggingCursorFactory(DatabaseConfig config, QueryLogger logger){
        this.logger = logger;
    }

    @Override
    public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
        logger.log(new QueryWrapper(query));

        // Logging happens before the cursor is created, so a query is logged each time a cursor is
        // made for it, whether or not the cursor is ever read.
        return new SQLiteCursor(driver, editTable, query);
    }

}
