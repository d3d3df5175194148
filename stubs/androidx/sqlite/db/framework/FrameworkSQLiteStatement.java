// Stand-in for AndroidX SQLite's FrameworkSQLiteStatement over Android's own statement.
package androidx.sqlite.db.framework;

import android.database.sqlite.SQLiteStatement;

/**
 * Only executeUpdateDelete here; AndroidX's class also has execute and executeInsert.
 */
public final class FrameworkSQLiteStatement extends FrameworkSQLiteProgram {
    private final SQLiteStatement statement;

    public FrameworkSQLiteStatement(SQLiteStatement statement) {
        super(statement);
        this.statement = statement;
    }

    public int executeUpdateDelete() {
        return statement.executeUpdateDelete();
    }
}
