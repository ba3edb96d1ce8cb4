package com.dorbefen.locationmanager.kotlin.events;

import com.dorbefen.locationmanager.geofence.TSGeofence;
import com.dorbefen.locationmanager.kotlin.Geofence;

import java.util.ArrayList;
import java.util.List;

/**
 * Event describing the geofences switched on and off.
 */
public final class GeofencesChangeEvent {

    private final com.dorbefen.locationmanager.event.GeofencesChangeEvent event;

    public GeofencesChangeEvent(com.dorbefen.locationmanager.event.GeofencesChangeEvent event) {
        this.event = event;
    }

    /**
     * The {@link Geofence}s that were switched "on".
     */
    public final List<Geofence> getOn() {
        // A fresh list is built on every call, so changing it does not touch the wrapped event.
        List<Geofence> list = new ArrayList<>();
        for (TSGeofence geofence : event.getActivatedGeofences()) {
            list.add(new Geofence(geofence));
        }
        return list;
    }

    /**
     * The {@link Geofence} identifiers that were turned "off" eg: `[OTHER_FENCE1, OTHER_FENCE2, ...]`
     */
    public final List<String> getOff() {
        // Unlike getOn(), this returns the wrapped event's own list with no copy.
        return event.getDeactivatedGeofences();
    }
}
