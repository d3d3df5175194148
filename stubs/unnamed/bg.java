// Stand-in for AndroidX SQLite's FrameworkSQLiteProgram: binds over Android's own statement (e).
package unnamed;

import android.database.sqlite.SQLiteProgram;

public class bg {
    public final SQLiteProgram e;

    public bg(SQLiteProgram e) {
        this.e = e;
    }

    public void a(int index) {
        e.bindNull(index);
    }

    public void b(long value, int index) {
        e.bindLong(index, value);
    }

    public void i(int index, double value) {
        e.bindDouble(index, value);
    }
}
