package app.work;

import androidx.work.impl.WorkDatabase_Impl;

/** Stand-in for a Room statement adapter of androidx.work's database (kind 0: dependency rows). */
public class DatabaseAdapter {
    public final WorkDatabase_Impl database;
    public final int kind;

    public DatabaseAdapter(WorkDatabase_Impl database, int kind) {
        this.database = database;
        this.kind = kind;
    }
}
