/*
 * Keeps geofences in one SQLite table, one row per identifier, behind a process-wide singleton.
 * create writes whole rows in a single transaction, replacing any row with the same identifier.
 * updateState rewrites only the three entry-state columns, and destroy deletes by identifier or
 * clears the table. Reads go through query and read, which rebuild each row with
 * TSGeofence.Builder in rowid order and then restore the entry state on the built object.
 */
package com.dorbefen.locationmanager.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorbefen.locationmanager.geofence.TSGeofence;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The library's SQLite store of geofences and their entry states. */
public final class GeofenceStore {
    /**
     * Set lazily under the synchronized getInstance; one instance is shared by every caller in the
     * process.
     */
    private static volatile GeofenceStore instance;
    private static final String TABLE = "geofences";

    public final Context context;
    private final SQLiteOpenHelper helper;

    private GeofenceStore(Context context) {
        this.context = context;
        // The database is at version 1 and onUpgrade does nothing, so raising the version would
        // change no existing table.
        this.helper = new SQLiteOpenHelper(context, "tslocationmanager_geofences.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The identifier primary key is what lets CONFLICT_REPLACE in create overwrite a
                // geofence. Booleans are stored as INTEGER 0 or 1, and extras and vertices as JSON
                // text.
                db.execSQL("CREATE TABLE " + TABLE + " (identifier TEXT PRIMARY KEY, latitude REAL, longitude REAL,"
                        + " radius REAL, notifyOnEntry INTEGER, notifyOnExit INTEGER, notifyOnDwell INTEGER,"
                        + " loiteringDelay INTEGER, extras TEXT, vertices TEXT, entryState INTEGER,"
                        + " stateUpdatedAt REAL, hits INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized GeofenceStore getInstance(Context context) {
        // Keeps the application context, so the singleton never holds a caller's activity.
        if (instance == null) instance = new GeofenceStore(context.getApplicationContext());
        return instance;
    }

    /** The stored geofence, or null when the identifier is unknown. */
    public TSGeofence getGeofence(String identifier) {
        List<TSGeofence> found = query("identifier = ?", new String[] {identifier});
        // The primary key allows at most one match.
        return found.isEmpty() ? null : found.get(0);
    }

    public List<TSGeofence> all() {
        return query(null, null);
    }

    public boolean exists(String identifier) {
        return getGeofence(identifier) != null;
    }

    /** Stores the geofences, each replacing the one with its identifier, in one transaction. */
    public void create(List<TSGeofence> geofences) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (TSGeofence geofence : geofences) {
                ContentValues values = new ContentValues();
                values.put("identifier", geofence.getIdentifier());
                values.put("latitude", geofence.getLatitude());
                values.put("longitude", geofence.getLongitude());
                values.put("radius", geofence.getRadius());
                values.put("notifyOnEntry", geofence.getNotifyOnEntry() ? 1 : 0);
                values.put("notifyOnExit", geofence.getNotifyOnExit() ? 1 : 0);
                values.put("notifyOnDwell", geofence.getNotifyOnDwell() ? 1 : 0);
                values.put("loiteringDelay", geofence.getLoiteringDelay());
                // Null extras, or a geofence that is not a polygon, store SQL NULL; read checks
                // for that and then skips setExtras or setVertices.
                values.put("extras", geofence.getExtras() != null ? geofence.getExtras().toString() : null);
                values.put("vertices", geofence.isPolygon() ? new JSONArray(geofence.getVertices()).toString() : null);
                putState(values, geofence);
                // REPLACE deletes the old row and inserts a new one, so a replaced geofence gets a
                // new rowid and moves to the end of query's order.
                db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            // Without this call endTransaction rolls back, so an exception on any geofence
            // discards every row of the call.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void updateState(TSGeofence geofence) {
        ContentValues values = new ContentValues();
        putState(values, geofence);
        // Only the state columns change; an identifier that is not in the table updates no row,
        // and nothing reports it.
        helper.getWritableDatabase().update(TABLE, values, "identifier = ?", new String[] {geofence.getIdentifier()});
    }

    /** Deletes the given identifiers, or every geofence when the list is null. */
    public void destroy(List<String> identifiers) {
        SQLiteDatabase db = helper.getWritableDatabase();
        if (identifiers == null) {
            // A null list clears the whole table, while an empty list deletes nothing.
            db.delete(TABLE, null, null);
            return;
        }
        for (String identifier : identifiers) {
            // Each identifier is a separate delete outside any transaction, so a failure partway
            // leaves the earlier deletes in place.
            db.delete(TABLE, "identifier = ?", new String[] {identifier});
        }
    }

    private static void putState(ContentValues values, TSGeofence geofence) {
        values.put("entryState", geofence.getEntryState());
        values.put("stateUpdatedAt", geofence.getStateUpdatedAt());
        values.put("hits", geofence.getHits());
    }

    private List<TSGeofence> query(String selection, String[] args) {
        List<TSGeofence> result = new ArrayList<>();
        // try-with-resources closes the cursor. Rows come back in rowid order, which is the order
        // they were inserted.
        try (Cursor cursor = helper.getReadableDatabase().query(TABLE, null, selection, args, null, null, "rowid")) {
            while (cursor.moveToNext()) {
                result.add(read(cursor));
            }
        }
        return result;
    }

    /** Rebuilds a row through the Builder (a polygon's circle comes again from its vertices). */
    private static TSGeofence read(Cursor c) {
        try {
            TSGeofence.Builder builder = new TSGeofence.Builder()
                    .setIdentifier(c.getString(c.getColumnIndexOrThrow("identifier")))
                    .setLatitude(c.getDouble(c.getColumnIndexOrThrow("latitude")))
                    .setLongitude(c.getDouble(c.getColumnIndexOrThrow("longitude")))
                    .setRadius(c.getFloat(c.getColumnIndexOrThrow("radius")))
                    .setNotifyOnEntry(c.getInt(c.getColumnIndexOrThrow("notifyOnEntry")) == 1)
                    .setNotifyOnExit(c.getInt(c.getColumnIndexOrThrow("notifyOnExit")) == 1)
                    .setNotifyOnDwell(c.getInt(c.getColumnIndexOrThrow("notifyOnDwell")) == 1)
                    .setLoiteringDelay(c.getInt(c.getColumnIndexOrThrow("loiteringDelay")));
            String extras = c.getString(c.getColumnIndexOrThrow("extras"));
            if (extras != null) builder.setExtras(new JSONObject(extras));
            String vertices = c.getString(c.getColumnIndexOrThrow("vertices"));
            if (vertices != null) {
                // Each stored inner array becomes a list of doubles, giving the List<List<Double>>
                // shape that setVertices takes.
                JSONArray points = new JSONArray(vertices);
                List<List<Double>> list = new ArrayList<>();
                for (int i = 0; i < points.length(); i++) {
                    JSONArray point = points.getJSONArray(i);
                    List<Double> vertex = new ArrayList<>();
                    for (int j = 0; j < point.length(); j++) vertex.add(point.getDouble(j));
                    list.add(vertex);
                }
                builder.setVertices(list);
            }
            // build() can throw TSGeofence.Exception; it and any JSON parse error are rethrown as
            // an unchecked IllegalStateException, so one unreadable row fails the whole query.
            TSGeofence geofence = builder.build();
            // Entry state, timestamp and hits are assigned to the fields after build, because the
            // Builder calls used here set none of them.
            geofence.entryState = c.getInt(c.getColumnIndexOrThrow("entryState"));
            geofence.stateUpdatedAt = c.getDouble(c.getColumnIndexOrThrow("stateUpdatedAt"));
            geofence.hits = c.getInt(c.getColumnIndexOrThrow("hits"));
            return geofence;
        } catch (JSONException | TSGeofence.Exception e) {
            throw new IllegalStateException("Unreadable stored geofence", e);
        }
    }
}
