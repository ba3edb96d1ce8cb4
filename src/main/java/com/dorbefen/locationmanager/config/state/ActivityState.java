/*
 * Holds the motion-activity settings as final fields, each set once in the constructor from a
 * key-to-value map, with the literal after the key as its default.
 */
package com.dorbefen.locationmanager.config.state;

import static com.dorbefen.locationmanager.config.meta.StateFactory.valueOr;

import java.util.Map;

/** The "activity" group (motion activity recognition). */
public final class ActivityState {
    /** Milliseconds. */
    public final double activityRecognitionInterval;
    public final boolean disableMotionActivityUpdates;
    public final boolean disableStopDetection;
    public final boolean stopOnStationary;
    public final int minimumActivityRecognitionConfidence;
    /** Minutes. */
    public final int motionTriggerDelay;
    /** Comma-separated activity names that count as moving. */
    public final String triggerActivities;

    public ActivityState(Map<String, Object> v) {
        // The d suffix makes the default a double to match the field, and 10000 ms is ten seconds.
        activityRecognitionInterval = valueOr(v, "activityRecognitionInterval", 10000d);
        disableMotionActivityUpdates = valueOr(v, "disableMotionActivityUpdates", false);
        disableStopDetection = valueOr(v, "disableStopDetection", false);
        stopOnStationary = valueOr(v, "stopOnStationary", false);
        minimumActivityRecognitionConfidence = valueOr(v, "minimumActivityRecognitionConfidence", 75);
        motionTriggerDelay = valueOr(v, "motionTriggerDelay", 0);
        // The default is one string of five names separated by a comma and a space, not a list.
        triggerActivities = valueOr(v, "triggerActivities", "in_vehicle, on_bicycle, on_foot, running, walking");
    }
}
