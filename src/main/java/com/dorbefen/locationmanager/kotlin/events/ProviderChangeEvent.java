package com.dorbefen.locationmanager.kotlin.events;

import com.dorbefen.locationmanager.event.LocationProviderChangeEvent;

import java.util.Map;

import org.json.JSONObject;

/**
 * Fired when a provider-change event occurs, such as gps enabled/disable, network enabled/disabled, authorization change-event, etc.
 */
public final class ProviderChangeEvent {
    private final LocationProviderChangeEvent event;

    public ProviderChangeEvent(LocationProviderChangeEvent event) {
        this.event = event;
    }

    /**
     * Is the GPS hardware enabled?
     */
    public final boolean getGps() {
        // Each getter reads the wrapped event on every call.
        return event.isGPSEnabled();
    }

    /**
     * Are network location services enabled?
     */
    public final boolean getNetwork() {
        return event.isNetworkEnabled();
    }

    /**
     * Is Location Services enabled?
     */
    public final boolean getEnabled() {
        return event.isEnabled();
    }

    /**
     * The Authorization status.
     */
    public final int getStatus() {
        // The authorization status is returned as a raw int code from the wrapped event.
        return event.getStatus();
    }

    /**
     * Level of accuracy currently authorized by the user.
     */
    public final int getAccuracyAuthorization() {
        // The accuracy authorization is also returned as an unconverted int code.
        return event.getAccuracyAuthorization();
    }

    /**
     * Returns a JSONObject representation of this ProviderChangeEvent.
     */
    public final JSONObject toJson() {
        // Serialization is left entirely to the wrapped event.
        return event.toJson();
    }

    /**
     * Returns a Map representation of this ProviderChangeEvent.
     */
    public final Map<String, Object> toMap() {
        return event.toMap();
    }
}
