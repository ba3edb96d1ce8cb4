/*
 * Exposes battery-optimization and power-manager device settings to a caller holding a Context.
 * Most calls go to a device-settings singleton, while the power-save check goes to the geolocation
 * adapter instance. Request methods wrap the lower-level request object, and show methods return
 * that layer's boolean result.
 */
package com.dorbefen.locationmanager.kotlin;

import android.content.Context;

import com.dorbefen.locationmanager.adapter.BackgroundGeolocation;

public final class DeviceSettings {
    private final Context context;

    public DeviceSettings(Context context) {
        this.context = context;
    }

    /**
     * Looked up through getInstance on every call rather than cached, so this wrapper holds only
     * the Context.
     */
    private final BackgroundGeolocation getAdapter() {
        return BackgroundGeolocation.getInstance(this.context);
    }

    private final com.dorbefen.locationmanager.device.DeviceSettings getImpl() {
        return com.dorbefen.locationmanager.device.DeviceSettings.getInstance();
    }

    public final boolean isIgnoringBatteryOptimizations() {
        return getImpl().isIgnoringBatteryOptimization(this.context);
    }

    public final boolean isPowerSaveMode() {
        return getAdapter().isPowerSaveMode();
    }

    public final DeviceSettingsRequest requestIgnoreBatteryOptimizations() {
        // The key string must match the one used by showIgnoreBatteryOptimizations. A null result
        // from the lower layer is returned as null rather than wrapped, so callers must check it.
        com.dorbefen.locationmanager.device.DeviceSettingsRequest request = getImpl().request(this.context, "IGNORE_BATTERY_OPTIMIZATIONS");
        if (request != null) {
            return new DeviceSettingsRequest(request);
        }
        return null;
    }

    public final DeviceSettingsRequest requestPowerManager() {
        // Same null pass-through as requestIgnoreBatteryOptimizations, keyed by the string used in
        // showPowerManager.
        com.dorbefen.locationmanager.device.DeviceSettingsRequest request = getImpl().request(this.context, "POWER_MANAGER");
        if (request != null) {
            return new DeviceSettingsRequest(request);
        }
        return null;
    }

    public final boolean showIgnoreBatteryOptimizations() {
        return getImpl().show(this.context, "IGNORE_BATTERY_OPTIMIZATIONS");
    }

    public final boolean showPowerManager() {
        return getImpl().show(this.context, "POWER_MANAGER");
    }
}
