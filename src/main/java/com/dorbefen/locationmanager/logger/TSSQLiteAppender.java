package com.dorbefen.locationmanager.logger;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import app.callback.TaskRunner;

import com.dorbefen.locationmanager.adapter.BackgroundGeolocation;
import com.dorbefen.locationmanager.data.SQLQuery;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The log store's appender: the library's own SQLite log. Entries are queued by the caller and
 * written on the thread pool (TaskRunner 9 runs flush()); entries older than maxDays are dropped.
 */
public final class TSSQLiteAppender extends SQLiteOpenHelper {
    private static final String TABLE = "log";
    /**
     * 86,400,000 ms. E.g. maxDays 3 keeps the last 259,200,000 ms.
     */
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    public final Context context;
    /** logger.logMaxDays. */
    public volatile int maxDays = 3;

    /**
     * Filled from any thread and drained only by flush.
     */
    private final ConcurrentLinkedQueue<ContentValues> pending = new ConcurrentLinkedQueue<>();

    public TSSQLiteAppender(Context context) {
        super(context, "locationmanager_log.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, timestamp INTEGER NOT NULL, level TEXT NOT NULL, message TEXT NOT NULL)");
        // The timestamp index serves both the trim in flush and the range query in read.
        db.execSQL("CREATE INDEX log_timestamp ON " + TABLE + " (timestamp)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Queues one entry and has the thread pool write it. */
    public void append(String level, String message) {
        ContentValues values = new ContentValues();
        values.put("timestamp", System.currentTimeMillis());
        values.put("level", level);
        values.put("message", message);
        pending.add(values);
        // One task per entry. A task that finds the queue already drained returns at once, so a
        // burst is written in one transaction.
        BackgroundGeolocation.getThreadPool().execute(new TaskRunner(9, this));
    }

    /** Writes the queued entries and trims the log to maxDays. */
    public synchronized void flush() {
        if (pending.isEmpty()) return;
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                // The inserts and the trim commit together or not at all.
                for (ContentValues values; (values = pending.poll()) != null; ) {
                    db.insert(TABLE, null, values);
                }
                // DAY_MS is long, so the product is long and a large maxDays cannot overflow int.
                long oldest = System.currentTimeMillis() - maxDays * DAY_MS;
                db.delete(TABLE, "timestamp < ?", new String[] {String.valueOf(oldest)});
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Throwable t) {
            // Not through TSLog.logger: a failing store would log into itself.
            Log.w(LoggerFacade.TAG, "Log store write failed", t);
        }
    }

    /** Runs first once the queued entries are written, then posts second to the main thread. */
    public void runAfterFlush(Runnable first, Runnable second) {
        // flush runs on the calling thread, so first sees every entry queued before this call.
        flush();
        first.run();
        BackgroundGeolocation.getUiHandler().post(second);
    }

    /** The entries in the query's time range, order and limit, one line each. */
    public synchronized String read(SQLQuery query) {
        String sql = "SELECT timestamp, level, message FROM " + TABLE + " WHERE timestamp >= ? AND timestamp <= ? ORDER BY timestamp "
                + (query.order < 0 ? "DESC, id DESC" : "ASC, id ASC") + " LIMIT ?";
        String[] args = {
                String.valueOf(query.start),
                String.valueOf(query.end > 0 ? query.end : Long.MAX_VALUE),
                String.valueOf(query.limit > 0 ? query.limit : -1)};
        // Created on each call because SimpleDateFormat is not thread-safe. Times print in the
        // device's default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        StringBuilder text = new StringBuilder();
        try (Cursor cursor = getReadableDatabase().rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                text.append(format.format(new Date(cursor.getLong(0)))).append(' ')
                        .append(cursor.getString(1)).append(' ')
                        .append(cursor.getString(2)).append('\n');
            }
        }
        return text.toString();
    }

    /** Closes a replaced store; its queued entries are dropped. */
    @Override
    public synchronized void close() {
        // Synchronized with flush, so a running write finishes before the database closes.
        pending.clear();
        super.close();
    }

    /** Empties the log, queued entries included. */
    public synchronized void clear() {
        pending.clear();
        getWritableDatabase().delete(TABLE, null, null);
    }
}
