package com.google.android.gms.location;

import app.location.GeofenceTriggerEntry;

/**
 * Stand-in for Play services' Geofence.Builder: {@code requestId} is the id, {@code transitionTypes}
 * the transitions (1 enter, 2 exit, 4 dwell), setCircularRegion(..) the circle,
 * setExpirationDuration(..) the expiry in ms (negative: never).
 */
public final class GeofenceBuilder {
    public String requestId;
    public int transitionTypes;
    private double latitude;
    private double longitude;
    private float radius;
    private long expirationDuration;

    public void setCircularRegion(double latitude, double longitude, float radius) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }

    public void setExpirationDuration(long expirationDuration) {
        this.expirationDuration = expirationDuration;
    }

    /**
     * Builds even with no id, region or expiry set, where Play services' builder throws.
     */
    public GeofenceTriggerEntry build() {
        return new GeofenceTriggerEntry(requestId, latitude, longitude, radius, transitionTypes, expirationDuration);
    }
}
