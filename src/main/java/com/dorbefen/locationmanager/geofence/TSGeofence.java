/*
 * Models one geofence: either a circle, or a polygon whose monitored circle the Builder computes
 * from its vertices. It also carries a mutable entry state, the time of the last state change and
 * a hit count. Builder.build checks the identifier, derives the circle for a polygon, and then
 * checks the radius and coordinates before it constructs the final fields. setState writes the
 * state and the time, then passes this object to the given GeofenceStore.
 * normalizePendingExitIfStale goes through that same path to turn an expired PENDING_EXIT back
 * into OUTSIDE. toJson gives the rendered form, with vertices only for polygons.
 */
package com.dorbefen.locationmanager.geofence;

import android.location.Location;

import com.dorbefen.locationmanager.core.GeofenceStore;
import com.dorbefen.locationmanager.logger.TSLog;
import com.dorbefen.locationmanager.util.Util;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A circular geofence, or a polygon with the circle that contains it, and its recorded entry state.
 */
public final class TSGeofence {
    /**
     * The int values are what entryState holds and what toJson writes. Renumbering them would
     * change that output and make fromInt read existing values as other states.
     */
    public enum EntryState {
        OUTSIDE(0), INSIDE(1), PENDING_EXIT(2);

        private final int value;

        EntryState(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        /** Unknown values read as OUTSIDE. */
        public static EntryState fromInt(int value) {
            // A linear scan over the three constants. For example, 2 gives PENDING_EXIT, and 7
            // falls through to the default.
            for (EntryState state : values()) {
                if (state.value == value) return state;
            }
            return OUTSIDE;
        }
    }

    /**
     * Inside this class the nested name shadows java.lang.Exception, which is why the superclass
     * is written out in full.
     */
    public static final class Exception extends java.lang.Exception {
        public Exception(String message) {
            super(message);
        }
    }

    private final String identifier;
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final boolean notifyOnEntry;
    private final boolean notifyOnExit;
    private final boolean notifyOnDwell;
    private final int loiteringDelay;
    private final JSONObject extras;
    private final List<List<Double>> vertices;
    /**
     * entryState, stateUpdatedAt and hits are public and mutable, while every other field is
     * final. setState changes them in place.
     */
    public int entryState;
    /** Epoch seconds of the last state change; 0 when never set. */
    public double stateUpdatedAt;
    public int hits;

    /** Seconds a deferred EXIT waits for its confirming fix (twice a request's 30 s timeout). */
    public static final double PENDING_EXIT_WINDOW_S = 60;

    /**
     * Takes the builder's fields as they stand after build() has checked them, including the
     * centre and radius derived for a polygon.
     */
    private TSGeofence(Builder b) {
        this.identifier = b.identifier;
        this.latitude = b.latitude;
        this.longitude = b.longitude;
        this.radius = b.radius;
        this.notifyOnEntry = b.notifyOnEntry;
        this.notifyOnExit = b.notifyOnExit;
        this.notifyOnDwell = b.notifyOnDwell;
        this.loiteringDelay = b.loiteringDelay;
        this.extras = b.extras;
        this.vertices = b.vertices;
    }

    public String getIdentifier() { return identifier; }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public float getRadius() { return radius; }
    public boolean getNotifyOnEntry() { return notifyOnEntry; }
    public boolean getNotifyOnExit() { return notifyOnExit; }
    public boolean getNotifyOnDwell() { return notifyOnDwell; }
    public int getLoiteringDelay() { return loiteringDelay; }
    public JSONObject getExtras() { return extras; }
    public int getHits() { return hits; }
    public int getEntryState() { return entryState; }
    public double getStateUpdatedAt() { return stateUpdatedAt; }
    public List<List<Double>> getVertices() { return vertices; }

    /**
     * A non-null empty vertex list counts as a circle, which matches the test Builder.build uses
     * before deriving a circle.
     */
    public boolean isPolygon() {
        return vertices != null && !vertices.isEmpty();
    }

    /**
     * Returns a new Location on each call, with only latitude and longitude set. The provider
     * string is just a label, and the coordinates are all a distance calculation needs.
     */
    public Location getCenter() {
        Location center = new Location("geofence");
        center.setLatitude(latitude);
        center.setLongitude(longitude);
        return center;
    }

    /**
     * Records a new entry state, here and in the store. requestSync marks a fired ENTER, whose
     * location is synced: it counts as a hit.
     */
    public void setState(EntryState state, boolean requestSync, GeofenceStore store) {
        entryState = state.value();
        // Seconds with a fractional part, from milliseconds divided by 1000.0. For example,
        // 1,700,000,000,500 ms gives 1,700,000,000.5.
        stateUpdatedAt = System.currentTimeMillis() / 1000.0;
        // Only calls with requestSync true count, so an OUTSIDE write or an unsynced INSIDE write
        // leaves hits unchanged.
        if (requestSync) hits++;
        // The store is called after all three fields change, so it sees the new state, time and
        // count.
        store.updateState(this);
    }

    /** A PENDING_EXIT older than its confirmation window reads as OUTSIDE again. */
    public void normalizePendingExitIfStale(GeofenceStore store, String tag) {
        // Returns early unless the state is PENDING_EXIT and at least 60 seconds have passed. For
        // example, a state set at t=100 and checked at t=159.9 stays pending, while at t=160 it
        // becomes OUTSIDE.
        if (entryState != EntryState.PENDING_EXIT.value()
                || System.currentTimeMillis() / 1000.0 - stateUpdatedAt < PENDING_EXIT_WINDOW_S) {
            return;
        }
        TSLog.logger.info(TSLog.info(tag + ": stale PENDING_EXIT of " + identifier + " reads as OUTSIDE"));
        // requestSync is false, so this reset is not counted as a hit.
        setState(EntryState.OUTSIDE, false, store);
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("identifier", identifier);
            json.put("latitude", latitude);
            json.put("longitude", longitude);
            json.put("radius", radius);
            json.put("notifyOnEntry", notifyOnEntry);
            json.put("notifyOnExit", notifyOnExit);
            json.put("notifyOnDwell", notifyOnDwell);
            json.put("loiteringDelay", loiteringDelay);
            json.put("entryState", entryState);
            json.put("stateUpdatedAt", stateUpdatedAt);
            json.put("hits", hits);
            // extras is left out when null instead of being written as a JSON null.
            if (extras != null) json.put("extras", extras);
            if (isPolygon()) {
                JSONArray points = new JSONArray();
                // Each vertex becomes its own JSON array, so vertices reads as a list of
                // [latitude, longitude] pairs.
                for (List<Double> vertex : vertices) points.put(new JSONArray(vertex));
                json.put("vertices", points);
            }
        } catch (JSONException e) {
            // JSONObject.put throws for a NaN or infinite double. Such a failure is rethrown
            // unchecked, so toJson declares no exception.
            throw new IllegalStateException(e);
        }
        return json;
    }

    public Map<String, Object> toMap() {
        try {
            return Util.toMap(toJson());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static final class Builder {
        private String identifier;
        private double latitude;
        private double longitude;
        private float radius;
        private boolean notifyOnEntry;
        private boolean notifyOnExit;
        private boolean notifyOnDwell;
        private int loiteringDelay;
        private JSONObject extras;
        private List<List<Double>> vertices;

        public Builder setIdentifier(String identifier) { this.identifier = identifier; return this; }
        public Builder setLatitude(double latitude) { this.latitude = latitude; return this; }
        public Builder setLongitude(double longitude) { this.longitude = longitude; return this; }
        public Builder setRadius(float radius) { this.radius = radius; return this; }
        public Builder setNotifyOnEntry(boolean notify) { this.notifyOnEntry = notify; return this; }
        public Builder setNotifyOnExit(boolean notify) { this.notifyOnExit = notify; return this; }
        public Builder setNotifyOnDwell(boolean notify) { this.notifyOnDwell = notify; return this; }
        public Builder setLoiteringDelay(int delay) { this.loiteringDelay = delay; return this; }
        public Builder setExtras(JSONObject extras) { this.extras = extras; return this; }
        public Builder setVertices(List<List<Double>> vertices) { this.vertices = vertices; return this; }

        /**
         * Order matters here. A polygon's circle is computed before the radius and coordinate
         * checks, so those checks apply to the derived values, and any radius or centre set
         * directly on a polygon builder is overwritten.
         */
        public TSGeofence build() throws TSGeofence.Exception {
            if (identifier == null || identifier.isEmpty()) {
                throw new TSGeofence.Exception("Geofence requires an identifier");
            }
            // This is the same test as isPolygon, so null and empty vertex lists both build a
            // plain circle.
            if (vertices != null && !vertices.isEmpty()) {
                containingCircle();
            }
            // A circle built without setRadius keeps the default 0 and fails here. A polygon whose
            // vertices all coincide also gets radius 0 and fails here.
            if (radius <= 0) {
                throw new TSGeofence.Exception("Geofence " + identifier + " requires a radius");
            }
            // The bounds are inclusive, so latitude 90 and longitude -180 pass. A circle built
            // without coordinates passes at 0, 0.
            if (latitude < -90 || latitude > 90 || longitude < -180 || longitude > 180) {
                throw new TSGeofence.Exception("Geofence " + identifier + " has invalid coordinates");
            }
            return new TSGeofence(this);
        }

        /**
         * A polygon of [latitude, longitude] vertices gets the circle around the middle of its
         * bounds that reaches its farthest vertex: the platform monitors that circle.
         */
        private void containingCircle() throws TSGeofence.Exception {
            // Fewer than three vertices cannot enclose an area, so such a polygon is refused
            // before any bounds are computed.
            if (vertices.size() < 3) {
                throw new TSGeofence.Exception("Polygon geofence " + identifier + " requires at least 3 vertices");
            }
            // Each bound starts at the opposite extreme, so the first vertex sets all four.
            double minLat = 90, maxLat = -90, minLon = 180, maxLon = -180;
            for (List<Double> vertex : vertices) {
                // A null vertex, or one with fewer than two entries, stops the build. Only entries
                // 0 and 1 are read, so any further entries are ignored.
                if (vertex == null || vertex.size() < 2) {
                    throw new TSGeofence.Exception("Polygon geofence " + identifier + " has an invalid vertex");
                }
                minLat = Math.min(minLat, vertex.get(0));
                maxLat = Math.max(maxLat, vertex.get(0));
                minLon = Math.min(minLon, vertex.get(1));
                maxLon = Math.max(maxLon, vertex.get(1));
            }
            // The centre is the midpoint of the bounding box, not the average of the vertices. For
            // example, latitudes 0, 0 and 2 give 1, where the average would be about 0.67.
            latitude = (minLat + maxLat) / 2;
            longitude = (minLon + maxLon) / 2;
            float[] distance = new float[1];
            // Reset to 0 so that a radius set through setRadius cannot enlarge the derived circle.
            radius = 0;
            for (List<Double> vertex : vertices) {
                // distanceBetween writes metres into distance[0]. Keeping the largest value over
                // all vertices puts every vertex on or inside the circle.
                Location.distanceBetween(latitude, longitude, vertex.get(0), vertex.get(1), distance);
                radius = Math.max(radius, distance[0]);
            }
        }
    }
}
