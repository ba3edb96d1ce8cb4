package com.google.android.gms.location;

import java.util.List;

import app.location.GeofenceTriggerEntry;

/**
 * Stand-in for Play services' GeofencingRequest: the geofences to add, and the transitions (1 enter,
 * 2 exit, 4 dwell) to send at once for where the device already is.
 */
public final class GeofencingRequest {
    public final List<GeofenceTriggerEntry> geofences;
    public final int initialTrigger;
    public final String tag;

    public GeofencingRequest(List<GeofenceTriggerEntry> geofences, int initialTrigger, String tag) {
        this.geofences = geofences;
        this.initialTrigger = initialTrigger;
        this.tag = tag;
    }
}
