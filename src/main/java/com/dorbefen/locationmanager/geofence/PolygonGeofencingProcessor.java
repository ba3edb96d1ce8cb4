package com.dorbefen.locationmanager.geofence;

import android.content.Context;
import android.location.Location;

import app.callback.TaskRunner;

import com.dorbefen.locationmanager.adapter.BackgroundGeolocation;
import com.dorbefen.locationmanager.core.GeofenceStore;
import com.dorbefen.locationmanager.logger.TSLog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Tracks fixes against the polygons whose containing circle was entered. */
public final class PolygonGeofencingProcessor {
    private PolygonGeofencingProcessor() {}

    /** The pending DWELL of each polygon, by identifier. */
    private static final Map<String, LoiteringEvent> loitering = new ConcurrentHashMap<>();

    public interface Callback {
        void onStopTimeout();
    }

    /** A pending DWELL inside a polygon. */
    public static final class LoiteringEvent {
        public final Context context;
        public final String identifier;
        public final Location location;

        public LoiteringEvent(Context context, String identifier, Location location) {
            this.context = context;
            this.identifier = identifier;
            this.location = location;
        }

        /** The loitering delay elapsed (TaskRunner 4): still inside, the polygon fires DWELL. */
        public void onDelayElapsed() {
            // remove(identifier, this) succeeds only for this exact event, so a delay that an EXIT
            // cancelled or a later ENTER replaced does nothing.
            if (loitering.remove(identifier, this) && TSGeofenceManager.getInstance(context).getPolygonState(identifier)) {
                // The delay runs on the UI handler; the event is fired on the thread pool instead.
                BackgroundGeolocation.getThreadPool().execute(() -> fireGeofenceEvent(context, identifier, location, 4));
            }
        }
    }

    /**
     * Fires a polygon's transition as a geofence transition (its entry state, its location, its
     * event) when the polygon notifies on it; otherwise only its entry state is recorded.
     */
    public static void fireGeofenceEvent(Context context, String identifier, Location location, int transition) {
        GeofenceStore store = GeofenceStore.getInstance(context);
        TSGeofence geofence = store.getGeofence(identifier);
        if (geofence == null) return;
        // && binds tighter than ||, so each transition is paired with its own notify flag.
        if (transition == 1 && geofence.getNotifyOnEntry() || transition == 2 && geofence.getNotifyOnExit()
                || transition == 4 && geofence.getNotifyOnDwell()) {
            GeofencingProcessor.fireGeofenceTransition(context, geofence, transition, location, null);
        } else if (transition != 4) {
            geofence.setState(transition == 1 ? TSGeofence.EntryState.INSIDE : TSGeofence.EntryState.OUTSIDE, false, store);
        }
    }

    /**
     * Checks one fix against one polygon (DeferredTask 15): crossing into the polygon fires ENTER
     * and arms the DWELL of a polygon that notifies on it; crossing out fires EXIT.
     */
    public static synchronized void checkPolygon(Context context, TSGeofence geofence, Location location) {
        TSGeofenceManager manager = TSGeofenceManager.getInstance(context);
        String identifier = geofence.getIdentifier();
        boolean inside = contains(geofence.getVertices(), location.getLatitude(), location.getLongitude());
        // Only a change of side does anything; the first fix compares against the state seeded
        // from the stored entry state.
        if (inside == manager.getPolygonState(identifier)) return;
        manager.setPolygonState(identifier, inside);
        TSLog.logger.info(TSLog.info("Polygon " + identifier + (inside ? " ENTER" : " EXIT")));
        if (inside && geofence.getNotifyOnDwell()) {
            LoiteringEvent event = new LoiteringEvent(context, identifier, location);
            loitering.put(identifier, event);
            // loiteringDelay is passed to postDelayed, so it is taken in milliseconds.
            BackgroundGeolocation.getUiHandler().postDelayed(new TaskRunner(4, event), geofence.getLoiteringDelay());
        } else if (!inside) {
            // The posted runner still runs, but it finds its entry gone.
            loitering.remove(identifier);
        }
        // Fired after the new side is recorded and the DWELL is armed.
        fireGeofenceEvent(context, identifier, location, inside ? 1 : 2);
    }

    /** Ray casting over [latitude, longitude] vertices. */
    public static boolean contains(List<List<Double>> vertices, double latitude, double longitude) {
        boolean inside = false;
        // j trails i, so every edge, including the one that closes from the last vertex back to
        // the first, is visited once. An empty list never enters the loop and reads as outside.
        for (int i = 0, j = vertices.size() - 1; i < vertices.size(); j = i++) {
            double latI = vertices.get(i).get(0), lonI = vertices.get(i).get(1);
            double latJ = vertices.get(j).get(0), lonJ = vertices.get(j).get(1);
            // With > on both ends, a vertex exactly on the point's longitude counts on one side
            // only and cannot toggle twice. The edges that pass this test have lonI != lonJ, so
            // the division is defined.
            if ((lonI > longitude) != (lonJ > longitude)
                    && latitude < (latJ - latI) * (longitude - lonI) / (lonJ - lonI) + latI) {
                inside = !inside;
            }
        }
        return inside;
    }
}
