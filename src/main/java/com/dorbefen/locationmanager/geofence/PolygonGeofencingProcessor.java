package com.dorbefen.locationmanager.geofence;

import android.content.Context;
import android.location.Location;

/** Tracks fixes against the polygons whose containing circle was entered. */
public final class PolygonGeofencingProcessor {
    private PolygonGeofencingProcessor() {}

    public interface Callback {
        void onStopTimeout();
    }

    /** A pending DWELL inside a polygon. */
    public static final class LoiteringEvent {
        /** The loitering delay elapsed (TaskRunner 4). */
        public void c() {
            throw new UnsupportedOperationException("not yet: [geofence]");
        }
    }

    public static void fireGeofenceEvent(Context context, String identifier, Location location, int transition) {
        throw new UnsupportedOperationException("not yet: [geofence]");
    }

    /** Checks one fix against one polygon (DeferredTask 15). */
    public static void a(Context context, TSGeofence geofence, Location location) {
        throw new UnsupportedOperationException("not yet: [geofence]");
    }
}
