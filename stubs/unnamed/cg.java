// Stand-in for AndroidX SQLite's FrameworkSQLiteStatement over Android's own statement (f).
package unnamed;

import android.database.sqlite.SQLiteStatement;

public final class cg extends bg {
    public final SQLiteStatement f;

    public cg(SQLiteStatement f) {
        super(f);
        this.f = f;
    }
}
