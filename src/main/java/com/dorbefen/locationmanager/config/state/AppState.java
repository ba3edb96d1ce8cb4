/*
 * Holds the app-level settings as final fields set once from a map. The notification settings form
 * their own nested NotificationState; when the map has no notification entry, one built from an
 * empty map supplies every default of that group.
 */
package com.dorbefen.locationmanager.config.state;

import static com.dorbefen.locationmanager.config.meta.StateFactory.valueOr;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The "app" group; its notification settings are the nested group "app.notification". */
public final class AppState {
    public final boolean enableHeadless;
    public final boolean startOnBoot;
    public final boolean stopOnTerminate;
    public final boolean scheduleUseAlarmManager;
    public final String headlessJobService;
    /** Seconds. */
    public final double heartbeatInterval;
    public final List<String> schedule;
    public final Map<String, String> backgroundPermissionRationale;
    /** Milliseconds. */
    public final long serviceLaunchDelay;
    public final NotificationState notification;

    public AppState(Map<String, Object> v) {
        enableHeadless = valueOr(v, "enableHeadless", false);
        startOnBoot = valueOr(v, "startOnBoot", false);
        stopOnTerminate = valueOr(v, "stopOnTerminate", true);
        scheduleUseAlarmManager = valueOr(v, "scheduleUseAlarmManager", false);
        // The cast gives the null default the String type, so the call can match the String field.
        headlessJobService = valueOr(v, "headlessJobService", (String) null);
        heartbeatInterval = valueOr(v, "heartbeatInterval", 60d);
        // Typed empty collections keep schedule and backgroundPermissionRationale non-null when
        // absent; the ones from Collections are immutable.
        schedule = valueOr(v, "schedule", Collections.<String>emptyList());
        backgroundPermissionRationale = valueOr(v, "backgroundPermissionRationale", Collections.<String, String>emptyMap());
        serviceLaunchDelay = valueOr(v, "serviceLaunchDelay", 0L);
        notification = valueOr(v, "notification", new NotificationState(Collections.emptyMap()));
    }

    public NotificationState notification() {
        return notification;
    }
}
