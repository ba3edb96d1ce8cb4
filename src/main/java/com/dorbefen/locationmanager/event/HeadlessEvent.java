/*
 * Bundles a context, an event name and an untyped payload for delivery to a host app while no
 * activity runs. It also answers whether a name belongs to the fixed set of names allowed for that
 * delivery.
 */
package com.dorbefen.locationmanager.event;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** An event delivered to the host app while no activity runs (see HeadlessEventTx). */
public final class HeadlessEvent {
    /** The library's events that a headless host app receives. */
    public static final Set<String> EVENTS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "location", "motionchange", "locationerror", "activitychange", "providerchange", "geofence",
            "geofenceschange", "heartbeat", "http", "schedule", "connectivitychange", "enabledchange",
            "powersavechange", "notificationaction", "authorization")));

    public final Context context;
    public final String name;
    public final Object payload;

    public HeadlessEvent(Context context, String name, Object payload) {
        this.context = context;
        this.name = name;
        this.payload = payload;
    }

    /**
     * This is an exact, case-sensitive match against EVENTS. For example, "Location" gives false,
     * and a null name also gives false.
     */
    public static boolean isHeadlessEvent(String name) {
        return EVENTS.contains(name);
    }

    @Override
    public String toString() {
        return "HeadlessEvent{" + name + "}";
    }
}
