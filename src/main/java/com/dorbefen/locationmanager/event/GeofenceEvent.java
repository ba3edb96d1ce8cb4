/*
 * Pairs a transition code with the geofence and the location event that produced it, and renders
 * all three as a map or as JSON for listeners. The action name is derived from the transition code
 * on each call, so the map always matches the stored code.
 */
package com.dorbefen.locationmanager.event;

import com.dorbefen.locationmanager.geofence.TSGeofence;
import com.dorbefen.locationmanager.util.Util;

import java.util.Map;

import org.json.JSONObject;

/** A geofence transition (1 ENTER, 2 EXIT, 4 DWELL) with the location that triggered it. */
public final class GeofenceEvent {
    public final int transition;
    public final TSGeofence geofence;
    public final LocationEvent locationEvent;

    public GeofenceEvent(int transition, TSGeofence geofence, LocationEvent locationEvent) {
        this.transition = transition;
        this.geofence = geofence;
        this.locationEvent = locationEvent;
    }

    public TSGeofence getGeofence() {
        return geofence;
    }

    public String getAction() {
        return actionName(transition);
    }

    /**
     * Any code other than 1, 2 or 4 maps to UNKNOWN instead of failing. For example, 8 yields
     * UNKNOWN.
     */
    public static String actionName(int transition) {
        switch (transition) {
            case 1: return "ENTER";
            case 2: return "EXIT";
            case 4: return "DWELL";
            default: return "UNKNOWN";
        }
    }

    public LocationEvent getLocationEvent() {
        return locationEvent;
    }

    public JSONObject toJson() {
        return new JSONObject(toMap());
    }

    public Map<String, Object> toMap() {
        // The location is included as its JSON object, not as a nested map. The identifier and
        // extras are read from the geofence at call time, so a null geofence or locationEvent
        // throws here.
        return Util.mapOf("identifier", geofence.getIdentifier(), "action", getAction(),
                "extras", geofence.getExtras(), "location", locationEvent.toJson());
    }
}
