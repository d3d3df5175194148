// Stand-in for AndroidX SQLite's FrameworkSQLiteProgram: binds over Android's own statement.
package androidx.sqlite.db.framework;

import android.database.sqlite.SQLiteProgram;

/**
 * Unlike AndroidX's class, this stub implements no SupportSQLiteProgram and has no clearBindings
 * or close.
 */
public class FrameworkSQLiteProgram {
    private final SQLiteProgram program;

    public FrameworkSQLiteProgram(SQLiteProgram program) {
        this.program = program;
    }

    public void bindNull(int index) {
        program.bindNull(index);
    }

    public void bindLong(int index, long value) {
        program.bindLong(index, value);
    }

    public void bindDouble(int index, double value) {
        program.bindDouble(index, value);
    }

    public void bindString(int index, String value) {
        program.bindString(index, value);
    }

    public void bindBlob(int index, byte[] value) {
        program.bindBlob(index, value);
    }
}
