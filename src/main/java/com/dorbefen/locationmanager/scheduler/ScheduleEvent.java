package com.dorbefen.locationmanager.scheduler;

import org.json.JSONObject;

/** A schedule boundary was reached; its state is the config snapshot at that moment. */
public final class ScheduleEvent {
    public final JSONObject state;

    /**
     * Kept as given. getState returns this same object.
     */
    public ScheduleEvent(JSONObject state) {
        this.state = state;
    }

    public JSONObject getState() {
        return state;
    }
}
