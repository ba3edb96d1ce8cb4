/*
 * Presents a TSGeofence as a Geofence for callers. Most getters delegate straight through. A few
 * convert values: the int entry state becomes an enum, JSON extras become a map, and a seconds
 * timestamp becomes a Date. The nested Builder wraps a TSGeofence.Builder, forwards each setter
 * and wraps the built TSGeofence in a new Geofence.
 */
package com.dorbefen.locationmanager.kotlin;

import android.location.Location;

import com.dorbefen.locationmanager.geofence.TSGeofence;
import com.dorbefen.locationmanager.util.Util;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.json.JSONException;
import org.json.JSONObject;

public final class Geofence {
    private final TSGeofence tsGeofence;

    public Geofence(TSGeofence tsGeofence) {
        this.tsGeofence = tsGeofence;
    }

    public final Location getCenter() {
        return this.tsGeofence.getCenter();
    }

    public final EntryState getEntryState() {
        // Compared against the wrapped type's own state codes. Any value that matches neither
        // INSIDE nor PENDING_EXIT, including an unknown code, is reported as OUTSIDE.
        int entryState = this.tsGeofence.getEntryState();
        if (entryState == TSGeofence.EntryState.INSIDE.value()) {
            return EntryState.INSIDE;
        }
        if (entryState == TSGeofence.EntryState.PENDING_EXIT.value()) {
            return EntryState.PENDING_EXIT;
        }
        return EntryState.OUTSIDE;
    }

    public final Map<String, Object> getExtras() throws JSONException {
        // Absent extras yield null, not an empty map. A JSONException from the conversion
        // propagates to the caller.
        JSONObject extras = this.tsGeofence.getExtras();
        if (extras != null) {
            return Util.toMap(extras);
        }
        return null;
    }

    public final int getHits() {
        return this.tsGeofence.getHits();
    }

    public final String getIdentifier() {
        return this.tsGeofence.getIdentifier();
    }

    public final double getLatitude() {
        return this.tsGeofence.getLatitude();
    }

    public final int getLoiteringDelay() {
        return this.tsGeofence.getLoiteringDelay();
    }

    public final double getLongitude() {
        return this.tsGeofence.getLongitude();
    }

    public final boolean getNotifyOnDwell() {
        return this.tsGeofence.getNotifyOnDwell();
    }

    public final boolean getNotifyOnEntry() {
        return this.tsGeofence.getNotifyOnEntry();
    }

    public final boolean getNotifyOnExit() {
        return this.tsGeofence.getNotifyOnExit();
    }

    public final float getRadius() {
        return this.tsGeofence.getRadius();
    }

    // The underlying timestamp is in seconds; zero or less means it was never set.
    public final Date getStateUpdatedAt() {
        double stateUpdatedAt = this.tsGeofence.getStateUpdatedAt();
        if (stateUpdatedAt > 0.0) {
            // Seconds are scaled to milliseconds and the cast truncates the fraction. For example,
            // 12.3456 becomes 12345.6 and then 12345 ms.
            return new Date((long) (stateUpdatedAt * 1000));
        }
        return null;
    }

    public final TSGeofence getTsGeofence() {
        // Returns the held instance itself; no copy is made here.
        return this.tsGeofence;
    }

    public final List<List<Double>> getVertices() {
        return this.tsGeofence.getVertices();
    }

    public final boolean isPolygon() {
        return this.tsGeofence.isPolygon();
    }

    public final JSONObject toJson() {
        return this.tsGeofence.toJson();
    }

    public final Map<String, Object> toMap() {
        return this.tsGeofence.toMap();
    }

    public static final class Builder {
        /**
         * Each Builder owns one inner builder. Setters change it in place and return this so calls
         * can be chained.
         */
        private final TSGeofence.Builder builder = new TSGeofence.Builder();

        public final Geofence build() throws TSGeofence.Exception {
            // A TSGeofence.Exception thrown by the inner build, such as for incomplete settings,
            // propagates. Nothing is wrapped in that case.
            TSGeofence geofence = this.builder.build();
            return new Geofence(geofence);
        }

        public final Builder setExtras(Map<String, ? extends Object> value) {
            // The map's entries are copied into a new JSONObject when this is called, so later
            // edits to the caller's map are not picked up.
            this.builder.setExtras(new JSONObject(value));
            return this;
        }

        public final Builder setIdentifier(String value) {
            this.builder.setIdentifier(value);
            return this;
        }

        public final Builder setLatitude(double value) {
            this.builder.setLatitude(value);
            return this;
        }

        public final Builder setLoiteringDelay(int value) {
            this.builder.setLoiteringDelay(value);
            return this;
        }

        public final Builder setLongitude(double value) {
            this.builder.setLongitude(value);
            return this;
        }

        public final Builder setNotifyOnDwell(boolean value) {
            this.builder.setNotifyOnDwell(value);
            return this;
        }

        public final Builder setNotifyOnEntry(boolean value) {
            this.builder.setNotifyOnEntry(value);
            return this;
        }

        public final Builder setNotifyOnExit(boolean value) {
            this.builder.setNotifyOnExit(value);
            return this;
        }

        public final Builder setRadius(float value) {
            this.builder.setRadius(value);
            return this;
        }

        public final Builder setVertices(List<? extends List<Double>> value) {
            // The raw List cast only satisfies the inner builder's parameter type. The list itself
            // is passed on unchanged.
            this.builder.setVertices((List) value);
            return this;
        }
    }

    /**
     * The three states that getEntryState can report.
     */
    public enum EntryState {
        OUTSIDE,
        INSIDE,
        PENDING_EXIT;

        /**
         * Built once from values(), so getEntries returns the same instance on every call.
         */
        private static final EnumEntries<EntryState> $ENTRIES = EnumEntriesKt.enumEntries(values());

        public static EnumEntries<EntryState> getEntries() {
            return $ENTRIES;
        }
    }
}
