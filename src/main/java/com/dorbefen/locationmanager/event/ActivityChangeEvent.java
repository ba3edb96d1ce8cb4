/*
 * Carries one detected motion activity name and its confidence, and gives it as a map or JSON with
 * keys "activity" and "confidence".
 */
package com.dorbefen.locationmanager.event;

import com.dorbefen.locationmanager.util.Util;

import java.util.Map;

import org.json.JSONObject;

/** A change of the detected motion activity ("still", "on_foot", "in_vehicle", ...). */
public final class ActivityChangeEvent {
    public final String activity;
    public final int confidence;

    public ActivityChangeEvent(String activity, int confidence) {
        this.activity = activity;
        this.confidence = confidence;
    }

    public String getActivityName() {
        return activity;
    }

    public JSONObject toJson() {
        return new JSONObject(toMap());
    }

    public Map<String, Object> toMap() {
        return Util.mapOf("activity", activity, "confidence", confidence);
    }
}
