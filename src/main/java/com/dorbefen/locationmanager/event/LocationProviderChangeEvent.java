/*
 * Captures whether the GPS and network providers are on, together with the permission status and
 * the accuracy level. It derives an overall enabled flag from the two provider flags. It renders
 * all five values as a map or as JSON for listeners.
 */
package com.dorbefen.locationmanager.event;

import com.dorbefen.locationmanager.util.Util;

import java.util.Map;

import org.json.JSONObject;

/** The state of the location providers and of the location permission. */
public final class LocationProviderChangeEvent {
    public final boolean gps;
    public final boolean network;
    /** PermissionStatus value: 2 denied, 3 always, 4 when in use. */
    public final int status;
    /** 0 full, 1 reduced (approximate only). */
    public final int accuracyAuthorization;

    public LocationProviderChangeEvent(boolean gps, boolean network, int status, int accuracyAuthorization) {
        this.gps = gps;
        this.network = network;
        this.status = status;
        this.accuracyAuthorization = accuracyAuthorization;
    }

    public boolean isGPSEnabled() {
        return gps;
    }

    public boolean isNetworkEnabled() {
        return network;
    }

    /**
     * Either provider is enough. For example, gps false and network true gives true, and only both
     * off gives false.
     */
    public boolean isEnabled() {
        return gps || network;
    }

    public int getStatus() {
        return status;
    }

    public int getAccuracyAuthorization() {
        return accuracyAuthorization;
    }

    public JSONObject toJson() {
        return new JSONObject(toMap());
    }

    public Map<String, Object> toMap() {
        // The enabled value is computed from gps and network at render time, so in the output it
        // always agrees with those two flags.
        return Util.mapOf("gps", gps, "network", network, "enabled", isEnabled(), "status", status,
                "accuracyAuthorization", accuracyAuthorization);
    }
}
