package com.dorbefen.locationmanager.core;

import android.content.Context;

import com.dorbefen.locationmanager.adapter.BackgroundGeolocation;
import com.dorbefen.locationmanager.data.DataStore;
import com.dorbefen.locationmanager.http.HttpService;
import com.dorbefen.locationmanager.location.TSLocation;

/** Hands a recorded location on to persistence and HTTP sync. */
public final class LocationTriggerDispatcher {
    private static volatile LocationTriggerDispatcher instance;

    public final Context context;

    private LocationTriggerDispatcher(Context context) {
        this.context = context;
    }

    public static synchronized LocationTriggerDispatcher getInstance(Context context) {
        // The application context is kept so that the singleton holds no activity.
        if (instance == null) instance = new LocationTriggerDispatcher(context.getApplicationContext());
        return instance;
    }

    /** Persists the location when the config accepts it (or always with force), then syncs. */
    public void handleLocation(TSLocation location, boolean force) {
        // This runs on the pool, off the caller's thread. Persist comes first in the same task, so
        // flush can find the new record.
        BackgroundGeolocation.getThreadPool().execute(() -> {
            DataStore.getInstance(context).persist(location, force);
            HttpService.getInstance(context).flush();
        });
    }
}
