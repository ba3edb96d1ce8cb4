package com.dorbefen.locationmanager.kotlin.events;

import java.util.Map;

import org.json.JSONObject;

/**
 * Event fired by [BackgroundGeolocation] when the motion-activity state changes.
 */
public final class ActivityChangeEvent {

    private final com.dorbefen.locationmanager.event.ActivityChangeEvent event;

    public ActivityChangeEvent(com.dorbefen.locationmanager.event.ActivityChangeEvent event) {
        this.event = event;
    }

    /**
     * The current activity name.
     */
    public final String getActivity() {
        // Delegates each call to the wrapped event; nothing is cached here.
        return event.getActivityName();
    }

    /**
     * A confidence percentage of the current activity; 100 when none is reported.
     */
    public final int getConfidence() {
        // The confidence is looked up under the "confidence" key of toMap() on every call; any
        // non-Number value, including null or a missing key, yields 100.
        Object confidence = event.toMap().get("confidence");
        if (confidence instanceof Number) {
            // intValue() truncates a fractional confidence, so 87.9 becomes 87.
            return ((Number) confidence).intValue();
        }
        return 100;
    }

    /**
     * Returns a JSONObject representation of this ActivityChangeEvent.
     */
    public final JSONObject toJson() {
        return event.toJson();
    }

    /**
     * Returns a Map representation of this ActivityChangeEvent.
     */
    public final Map<String, Object> toMap() {
        return event.toMap();
    }
}
