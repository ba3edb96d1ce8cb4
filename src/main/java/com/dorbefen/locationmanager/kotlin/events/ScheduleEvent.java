package com.dorbefen.locationmanager.kotlin.events;

import com.dorbefen.locationmanager.util.Util;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Event carrying the schedule state.
 */
public final class ScheduleEvent {

    private final Map<String, Object> state;

    public ScheduleEvent(JSONObject json) throws JSONException {
        // The JSON is turned into a map once here; a JSONException makes construction fail.
        this.state = Util.toMap(json);
    }

    /**
     * The state of tracking and schedule-status.
     */
    public final Map<String, Object> getState() {
        // Returns the stored map itself, so changes by callers are seen by later calls.
        return state;
    }
}
