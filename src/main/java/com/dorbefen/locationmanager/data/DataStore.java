package com.dorbefen.locationmanager.data;

import android.content.Context;

import com.dorbefen.locationmanager.location.TSLocation;

/** The library's SQLite store of recorded locations. */
public final class DataStore {
    private static volatile DataStore instance;

    public final Context context;

    private DataStore(Context context) {
        this.context = context;
    }

    public static synchronized DataStore getInstance(Context context) {
        if (instance == null) instance = new DataStore(context.getApplicationContext());
        return instance;
    }

    /** Stores the location when the config accepts it, or always with force. */
    public void tryPersist(TSLocation location, boolean force) {
        throw new UnsupportedOperationException("not yet: [http]");
    }
}
