package com.dorbefen.locationmanager.device;

import com.dorbefen.locationmanager.util.Util;

import java.util.Map;

/** A settings screen the user can be sent to, and whether and when it was last shown. */
public final class DeviceSettingsRequest {
    public final String action;
    /**
     * DeviceSettings sets seen from lastSeenAt > 0. lastSeenAt stays 0 for a screen never shown.
     */
    public final boolean seen;
    public final long lastSeenAt;

    public DeviceSettingsRequest(String action, boolean seen, long lastSeenAt) {
        this.action = action;
        this.seen = seen;
        this.lastSeenAt = lastSeenAt;
    }

    public String getAction() {
        return action;
    }

    public Map<String, Object> toMap() {
        return Util.mapOf("action", action, "seen", seen, "lastSeenAt", lastSeenAt);
    }
}
