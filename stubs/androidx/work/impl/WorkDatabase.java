package androidx.work.impl;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import sqlite.SqlQuery;

import workspec.WorkSpecQueries;

/** Stand-in for androidx.work's Room database: WorkManager's tables in one SQLite database. */
public abstract class WorkDatabase {
    public final SQLiteDatabase db;

    protected WorkDatabase(SQLiteDatabase db) {
        this.db = db;
    }

    public WorkSpecQueries workSpecDao() {
        return new WorkSpecQueries(this);
    }

    /** Room's check before a query; here, that the database can be queried. */
    public void assertNotSuspendingTransaction() {
        if (!db.isOpen()) {
            throw new IllegalStateException("The work database is closed");
        }
    }

    public Cursor query(SqlQuery query) {
        return db.rawQuery(query.sql, query.args);
    }
}
