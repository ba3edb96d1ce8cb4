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

    public WorkSpecQueries t() {
        return new WorkSpecQueries(this);
    }

    /** Checks that the database can be queried. */
    public void b() {
        if (!db.isOpen()) {
            throw new IllegalStateException("The work database is closed");
        }
    }

    public Cursor m(SqlQuery query) {
        return db.rawQuery(query.sql, query.args);
    }
}
