package sqlite;

import java.util.Arrays;

/** Stand-in for androidx.room's RoomSQLiteQuery: SQL with its bound string arguments. */
public final class SqlQuery {
    public final String sql;
    public final String[] args;

    private SqlQuery(String sql, int argCount) {
        this.sql = sql;
        this.args = new String[argCount];
    }

    public static SqlQuery acquire(int argCount, String sql) {
        // A new query is made on each call here, where Room takes one from a shared pool.
        return new SqlQuery(sql, argCount);
    }

    /** Binds the 1-based argument index. */
    public void bindString(int index, String value) {
        args[index - 1] = value;
    }

    public void release() {
        Arrays.fill(args, null);
    }
}
