// Stand-in for AndroidX SQLite's FrameworkSQLiteDatabase over Android's own SQLiteDatabase.
package unnamed;

import android.database.sqlite.SQLiteDatabase;

public final class vf {
    // Conflict clauses by conflict algorithm: none, rollback, abort, fail, ignore, replace.
    public static final String[] f = {"", " OR ROLLBACK ", " OR ABORT ", " OR FAIL ", " OR IGNORE ", " OR REPLACE "};
    public final SQLiteDatabase database;

    public vf(SQLiteDatabase database) {
        this.database = database;
    }

    public void l(String sql) {
        database.execSQL(sql);
    }

    public cg h(String sql) {
        return new cg(database.compileStatement(sql));
    }
}
