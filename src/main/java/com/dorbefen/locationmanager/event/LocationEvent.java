/*
 * Holds a TSLocation together with a JSON form of it. Every getter except getLocation reads from
 * the JSON, not from the location object, so the values reflect the JSON given to the constructor.
 * Those getters fall back to defaults when a key is absent.
 */
package com.dorbefen.locationmanager.event;

import android.location.Location;

import com.dorbefen.locationmanager.location.TSLocation;
import com.dorbefen.locationmanager.util.Util;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** A recorded location as listeners receive it: the fix and its JSON form. */
public final class LocationEvent {
    public final TSLocation tsLocation;
    public final JSONObject json;

    public LocationEvent(TSLocation tsLocation, JSONObject json) {
        this.tsLocation = tsLocation;
        this.json = json;
    }

    public static LocationEvent buildWithTSLocation(TSLocation tsLocation) throws JSONException {
        // A copy, so later changes to the event's JSON do not reach the record.
        return new LocationEvent(tsLocation, new JSONObject(tsLocation.toJson().toString()));
    }

    public Location getLocation() {
        return tsLocation.location;
    }

    /**
     * With a null fallback this returns null for a missing key. getTimestamp and getRecordedAt use
     * the plain optString, which falls back to an empty string.
     */
    public String getEvent() {
        return json.optString("event", null);
    }

    /**
     * Returns null when the JSON holds no object under extras, for example when extras is a
     * string.
     */
    public JSONObject getExtras() {
        return json.optJSONObject("extras");
    }

    /**
     * A missing or non-boolean is_moving reads as false.
     */
    public boolean isMoving() {
        return json.optBoolean("is_moving");
    }

    public double getOdometer() {
        return json.optDouble("odometer", 0);
    }

    public double getOdometerError() {
        return json.optDouble("odometer_error", 0);
    }

    public String getTimestamp() {
        return json.optString("timestamp");
    }

    public String getRecordedAt() {
        return json.optString("recorded_at");
    }

    /**
     * Returns the held object itself, not a copy, so any change a caller makes shows in later
     * getter calls on this event.
     */
    public JSONObject toJson() {
        return json;
    }

    public Map<String, Object> toMap() {
        try {
            return Util.toMap(json);
        } catch (JSONException e) {
            // A conversion failure is rethrown unchecked, so callers of toMap need no try block.
            throw new IllegalStateException(e);
        }
    }
}
