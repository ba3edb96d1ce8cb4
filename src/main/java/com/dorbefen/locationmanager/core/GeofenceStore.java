package com.dorbefen.locationmanager.core;

import android.content.Context;

import com.dorbefen.locationmanager.geofence.TSGeofence;

/** The library's SQLite store of geofences and their entry states. */
public final class GeofenceStore {
    private static volatile GeofenceStore instance;

    public final Context context;

    private GeofenceStore(Context context) {
        this.context = context;
    }

    public static synchronized GeofenceStore getInstance(Context context) {
        if (instance == null) instance = new GeofenceStore(context.getApplicationContext());
        return instance;
    }

    /** The stored geofence, or null when the identifier is unknown. */
    public TSGeofence getGeofence(String identifier) {
        throw new UnsupportedOperationException("not yet: [geofence]");
    }
}
