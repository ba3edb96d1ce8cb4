package androidx.work.impl;

import android.database.sqlite.SQLiteDatabase;

/** Stand-in for the Room-generated implementation of androidx.work's database. */
public class WorkDatabase_Impl extends WorkDatabase {
    public WorkDatabase_Impl(SQLiteDatabase db) {
        super(db);
    }
}
