/*
 * Reports a change in the monitored geofence set. Activated geofences are given as whole objects
 * and deactivated ones only by identifier string. TSGeofenceManager fills one list and passes an
 * empty new list for the other.
 */
package com.dorbefen.locationmanager.event;

import com.dorbefen.locationmanager.geofence.TSGeofence;

import java.util.List;

/** Geofences that became monitored (on) and those that stopped (off). */
public final class GeofencesChangeEvent {
    public final List<TSGeofence> on;
    public final List<String> off;

    public GeofencesChangeEvent(List<TSGeofence> on, List<String> off) {
        this.on = on;
        this.off = off;
    }

    public List<TSGeofence> getActivatedGeofences() {
        return on;
    }

    public List<String> getDeactivatedGeofences() {
        return off;
    }
}
