package com.dorbefen.locationmanager.device;

import android.content.Context;

/** Battery-optimization and vendor power-manager settings screens. */
public final class DeviceSettings {
    private static final DeviceSettings INSTANCE = new DeviceSettings();

    public static DeviceSettings getInstance() {
        return INSTANCE;
    }

    public Boolean isIgnoringBatteryOptimization(Context context) {
        throw new UnsupportedOperationException("not yet: [device]");
    }

    /** The request for "IGNORE_BATTERY_OPTIMIZATIONS" or "POWER_MANAGER", or null when the device has none. */
    public DeviceSettingsRequest request(Context context, String action) {
        throw new UnsupportedOperationException("not yet: [device]");
    }

    public boolean show(Context context, String action) {
        throw new UnsupportedOperationException("not yet: [device]");
    }
}
