/*
 * Turns recorded locations into rows of a single SQLite table and reads them back in batches.
 * persist builds the location's JSON and merges persistence.extras into it, then stores either
 * that JSON or the rendered locationTemplate. After the insert it prunes rows by age and then by
 * count. fetch and destroy work as a pair on the returned Record ids. All calls share one
 * SQLiteOpenHelper through the singleton, and tryPersist moves persist onto the library's thread
 * pool.
 */
package com.dorbefen.locationmanager.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorbefen.locationmanager.adapter.BackgroundGeolocation;
import com.dorbefen.locationmanager.config.TSConfig;
import com.dorbefen.locationmanager.config.io.JsonIO;
import com.dorbefen.locationmanager.config.state.PersistenceState;
import com.dorbefen.locationmanager.location.TSLocation;
import com.dorbefen.locationmanager.logger.TSLog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/** The library's SQLite store of recorded locations. */
public final class DataStore {
    /**
     * Created on the first getInstance call and then shared, so every caller uses the same
     * SQLiteOpenHelper and database connection.
     */
    private static volatile DataStore instance;
    private static final String TABLE = "locations";
    /**
     * Matches "<%= name %>" with optional spaces around a word-character name; group 1 is the
     * name, e.g. "<%= latitude %>" gives "latitude".
     */
    private static final Pattern TEMPLATE_KEY = Pattern.compile("<%=\\s*(\\w+)\\s*%>");

    /** A stored location: its row id and its JSON text (the rendered locationTemplate when one is set). */
    public static final class Record {
        public final long id;
        public final String data;

        Record(long id, String data) {
            this.id = id;
            this.data = data;
        }
    }

    public final Context context;
    private final SQLiteOpenHelper helper;

    private DataStore(Context context) {
        this.context = context;
        // The database is "locations.db" at version 1; onCreate runs only when that file does not
        // yet exist.
        this.helper = new SQLiteOpenHelper(context, "locations.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The AUTOINCREMENT id only grows with each insert, and both count pruning and
                // fetch order depend on that. The recorded_at column is what age pruning compares
                // against.
                db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT, recorded_at INTEGER, data TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized DataStore getInstance(Context context) {
        // Holds the application context, so the singleton outlives no shorter-lived context it was
        // handed.
        if (instance == null) instance = new DataStore(context.getApplicationContext());
        return instance;
    }

    /** Stores the location when the config accepts it, or always with force. */
    public void tryPersist(TSLocation location, boolean force) {
        // The boolean result of persist is dropped here, so a caller cannot tell whether the
        // location was stored.
        BackgroundGeolocation.getThreadPool().execute(() -> persist(location, force));
    }

    /** Stores the location now (on the calling thread) when force or the config accepts it; true if stored. */
    public boolean persist(TSLocation location, boolean force) {
        TSConfig config = TSConfig.getInstance(context);
        // With force the config check is skipped entirely; without it, a rejected location returns
        // false before anything is built or written.
        if (!force && !config.shouldPersist(location)) return false;
        PersistenceState p = config.persistence();
        JSONObject json = location.toJson();
        try {
            // The location's own extras win over persistence.extras.
            if (p.extras.length() > 0) json.put("extras", JsonIO.merge(p.extras, json.optJSONObject("extras")));
        } catch (JSONException e) {
            // A JSON failure is rethrown unchecked before any insert, so no row is written for
            // this location.
            throw new IllegalStateException(e);
        }
        // An empty template stores the full JSON text; otherwise the stored string is whatever the
        // template renders and need not be JSON.
        String data = p.locationTemplate.isEmpty() ? json.toString() : render(p.locationTemplate, json);
        ContentValues values = new ContentValues();
        values.put("uuid", location.uuid);
        values.put("recorded_at", location.recordedAt);
        values.put("data", data);
        SQLiteDatabase db = helper.getWritableDatabase();
        db.insert(TABLE, null, values);
        // Age pruning runs after the insert. With maxDaysToPersist 3 the cutoff is now −
        // 259,200,000 ms, and rows recorded before it are deleted. The L suffix makes the product
        // long.
        if (p.maxDaysToPersist > 0) {
            long cutoff = System.currentTimeMillis() - p.maxDaysToPersist * 86_400_000L;
            db.delete(TABLE, "recorded_at < ?", new String[]{String.valueOf(cutoff)});
        }
        if (p.maxRecordsToPersist > 0) {
            // Keeps only the newest maxRecordsToPersist rows by id, counting the row just
            // inserted. For example, a limit of 100 with 105 rows deletes the 5 lowest ids.
            db.delete(TABLE, "id NOT IN (SELECT id FROM " + TABLE + " ORDER BY id DESC LIMIT ?)",
                    new String[]{String.valueOf(p.maxRecordsToPersist)});
        }
        TSLog.logger.info(TSLog.info("Persisted location " + location.uuid));
        return true;
    }

    /** Fills each `<%= key %>` with the location's JSON field of that name (top level, then coords, battery, activity). */
    static String render(String template, JSONObject json) {
        // For each placeholder, the top-level field is tried first. The nested groups are only
        // consulted while the value is still null, in the order coords, battery, activity, and the
        // first hit wins.
        Matcher m = TEMPLATE_KEY.matcher(template);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String key = m.group(1);
            Object value = json.opt(key);
            for (String group : new String[]{"coords", "battery", "activity"}) {
                JSONObject nested = json.optJSONObject(group);
                if (value == null && nested != null) value = nested.opt(key);
            }
            // A name found nowhere becomes an empty string. quoteReplacement keeps '$' or '\' in
            // values from being read as group references, e.g. `{"lat":<%= latitude %>}` with
            // coords.latitude 45.1 gives {"lat":45.1}.
            m.appendReplacement(out, Matcher.quoteReplacement(value == null ? "" : String.valueOf(value)));
        }
        // Copies the text after the last placeholder; a template with no placeholders comes back
        // unchanged.
        m.appendTail(out);
        return out.toString();
    }

    public int count() {
        // queryNumEntries returns a long, which is narrowed to int here.
        return (int) DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), TABLE);
    }

    /** Up to limit records (all with limit <= 0), in persistence.locationsOrderDirection. */
    public ArrayList<Record> fetch(int limit) {
        // Any value other than "DESC" in any letter case, null included, orders oldest id first.
        String order = "DESC".equalsIgnoreCase(TSConfig.getInstance(context).persistence().locationsOrderDirection) ? "DESC" : "ASC";
        ArrayList<Record> records = new ArrayList<>();
        // A null limit leaves out the LIMIT clause, so every row is read. The cursor is closed by
        // try-with-resources.
        try (Cursor c = helper.getReadableDatabase().query(TABLE, new String[]{"id", "data"}, null, null, null, null,
                "id " + order, limit > 0 ? String.valueOf(limit) : null)) {
            while (c.moveToNext()) records.add(new Record(c.getLong(0), c.getString(1)));
        }
        return records;
    }

    public void destroy(List<Record> records) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Deletes one row per record by id; an id that is already gone deletes nothing.
        for (Record record : records) db.delete(TABLE, "id = ?", new String[]{String.valueOf(record.id)});
    }
}
