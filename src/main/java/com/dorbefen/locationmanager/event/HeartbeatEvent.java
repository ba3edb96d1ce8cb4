/*
 * Wraps the optional last known location of a heartbeat and renders it as a map or as JSON under a
 * single location key.
 */
package com.dorbefen.locationmanager.event;

import com.dorbefen.locationmanager.location.TSLocation;
import com.dorbefen.locationmanager.util.Util;

import java.util.Map;

import org.json.JSONObject;

/** A periodic heartbeat, with the last known location when there is one. */
public final class HeartbeatEvent {
    public final TSLocation location;

    public HeartbeatEvent(TSLocation location) {
        this.location = location;
    }

    public TSLocation getLocation() {
        return location;
    }

    public JSONObject toJson() {
        return new JSONObject(toMap());
    }

    public Map<String, Object> toMap() {
        // A missing location is passed on as a null value rather than skipped or treated as an
        // error.
        return Util.mapOf("location", location != null ? location.toJson() : null);
    }
}
