package com.dorbefen.locationmanager.geofence;

import android.content.Context;

import com.dorbefen.locationmanager.adapter.callback.TSCallback;
import com.dorbefen.locationmanager.adapter.callback.TSGeofencesChangeCallback;
import com.dorbefen.locationmanager.event.LocationUpdate;

import java.util.ArrayList;

/** Registers the stored geofences with the platform and keeps the polygon states. */
public final class TSGeofenceManager {
    private static volatile TSGeofenceManager instance;

    public final Context context;

    private TSGeofenceManager(Context context) {
        this.context = context;
    }

    public static TSGeofenceManager getInstance(Context context) {
        TSGeofenceManager result = instance;
        if (result == null) {
            synchronized (TSGeofenceManager.class) {
                result = instance;
                if (result == null) {
                    instance = result = new TSGeofenceManager(context.getApplicationContext());
                }
            }
        }
        return result;
    }

    /** Re-registers every stored geofence. */
    public void reset() {
        throw new UnsupportedOperationException("not yet: [geofence]");
    }

    public void startMonitoringPolygon(TSGeofence geofence) {
        throw new UnsupportedOperationException("not yet: [geofence]");
    }

    public void stopMonitoringPolygon(String identifier) {
        throw new UnsupportedOperationException("not yet: [geofence]");
    }

    public boolean getPolygonState(String identifier) {
        throw new UnsupportedOperationException("not yet: [geofence]");
    }

    public void setPolygonState(String identifier, boolean inside) {
        throw new UnsupportedOperationException("not yet: [geofence]");
    }

    /** CallbackRunner 1. */
    public static void b(TSCallback callback) {
        throw new UnsupportedOperationException("not yet: [geofence]");
    }

    /** CallbackRunner 2. */
    public static void a(TSCallback callback) {
        throw new UnsupportedOperationException("not yet: [geofence]");
    }

    /** A fix for the polygons being monitored (CallbackRunner2 13). */
    public void a(LocationUpdate update) {
        throw new UnsupportedOperationException("not yet: [geofence]");
    }

    /** Geofences to register (CallbackRunner2 14). */
    public void a(ArrayList geofences) {
        throw new UnsupportedOperationException("not yet: [geofence]");
    }

    /** Removes a geofenceschange listener (ListenerCloser 14). */
    public void a(TSGeofencesChangeCallback callback) {
        throw new UnsupportedOperationException("not yet: [geofence]");
    }

    public static final class b_2 {
        public void a(TSGeofence geofence) {
            throw new UnsupportedOperationException("not yet: [geofence]");
        }
    }

    public static final class c_2 {
        public void a() {
            throw new UnsupportedOperationException("not yet: [geofence]");
        }
    }

    public static final class d_2 {
        public void a(Exception error) {
            throw new UnsupportedOperationException("not yet: [geofence]");
        }
    }
}
