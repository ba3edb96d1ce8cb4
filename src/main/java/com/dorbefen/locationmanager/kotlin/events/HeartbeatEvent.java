package com.dorbefen.locationmanager.kotlin.events;

import com.dorbefen.locationmanager.location.TSLocation;

import kotlin.Lazy;
import kotlin.LazyKt;

import java.util.Map;

import org.json.JSONObject;

import kotlin.jvm.functions.Function0;

/**
 * Event fired from [BackgroundGeolocation] when a heartbeat occurs.
 */
public final class HeartbeatEvent {

    private final com.dorbefen.locationmanager.event.HeartbeatEvent event;
    /**
     * Holds the converted location so the conversion runs at most once per event.
     */
    private final Lazy<LocationEvent> locationDelegate;

    public HeartbeatEvent(com.dorbefen.locationmanager.event.HeartbeatEvent event) {
        this.event = event;
        // Built on first access; null when there is no location or it cannot be converted.
        this.locationDelegate = LazyKt.lazy(new Function0<LocationEvent>() {
            @Override
            public LocationEvent invoke() {
                TSLocation location = HeartbeatEvent.this.event.getLocation();
                if (location == null) {
                    return null;
                }
                try {
                    // Any exception while building the location is swallowed, and getLocation()
                    // then returns null.
                    return new LocationEvent(com.dorbefen.locationmanager.event.LocationEvent.buildWithTSLocation(location));
                } catch (Exception ignore) {
                    return null;
                }
            }
        });
    }

    /**
     * The location carried by this heartbeat, if any.
     */
    public final LocationEvent getLocation() {
        // May return null; the first call pays the conversion cost.
        return locationDelegate.getValue();
    }

    /**
     * Returns a JSONObject representation of this HeartbeatEvent.
     */
    public final JSONObject toJson() {
        return event.toJson();
    }

    /**
     * Returns a Map representation of this HeartbeatEvent.
     */
    public final Map<String, Object> toMap() {
        return event.toMap();
    }
}
