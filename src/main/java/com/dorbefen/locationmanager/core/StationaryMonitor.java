package com.dorbefen.locationmanager.core;

import android.content.Context;

import com.dorbefen.locationmanager.config.TSConfig;
import com.dorbefen.locationmanager.event.ActivityChangeEvent;
import com.dorbefen.locationmanager.location.SlcLocationProvider;

/**
 * Watches for the end of a stationary period while tracking is paused: a detected activity named
 * in activity.triggerActivities turns tracking to moving.
 */
public final class StationaryMonitor {
    private static volatile boolean watching;

    private StationaryMonitor() {}

    public static void start(Context context) {
        watching = true;
    }

    public static void stop(Context context) {
        watching = false;
    }

    public static void onActivityChange(Context context, ActivityChangeEvent event) {
        // Events that arrive while not watching are ignored, so a trigger acts at most once per
        // start.
        if (!watching) return;
        // triggerActivities is a comma-separated list, and each entry is trimmed first: "on_foot,
        // in_vehicle" matches both names. The match is exact and case-sensitive.
        for (String trigger : TSConfig.getInstance(context).activity().triggerActivities.split(",")) {
            if (trigger.trim().equals(event.activity)) {
                // Cleared before the request, so a second matching event cannot ask for a motion
                // change again.
                watching = false;
                SlcLocationProvider.getInstance(context).requestMotionChange(true, null);
                return;
            }
        }
    }
}
