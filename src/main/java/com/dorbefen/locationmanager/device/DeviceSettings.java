/*
 * Finds and opens the battery-optimization screen or the first vendor power-manager screen the
 * device can resolve. Each time a screen is opened successfully, the time is recorded in
 * SharedPreferences under its action name. request reports whether a screen exists and when it was
 * last shown, without opening it.
 */
package com.dorbefen.locationmanager.device;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

/**
 * Battery-optimization and vendor power-manager settings screens. When a screen was last shown is
 * kept in SharedPreferences (epoch ms by action).
 */
public final class DeviceSettings {
    public static final String IGNORE_BATTERY_OPTIMIZATIONS = "IGNORE_BATTERY_OPTIMIZATIONS";
    public static final String POWER_MANAGER = "POWER_MANAGER";
    private static final String PREFS = "TSDeviceSettings";
    /** Vendors' auto-start / battery screens (package, activity); the first the device has is used. */
    private static final String[][] POWER_MANAGERS = {
            {"com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"},
            {"com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"},
            {"com.samsung.android.lool", "com.samsung.android.sm.battery.ui.BatteryActivity"},
            {"com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"},
    };
    /**
     * Created eagerly; the class keeps no per-instance state, only SharedPreferences.
     */
    private static final DeviceSettings INSTANCE = new DeviceSettings();

    public static DeviceSettings getInstance() {
        return INSTANCE;
    }

    public Boolean isIgnoringBatteryOptimization(Context context) {
        // Below API 23 there is no battery optimization, so this reports true.
        if (Build.VERSION.SDK_INT < 23) return true;
        return ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isIgnoringBatteryOptimizations(context.getPackageName());
    }

    /** The request for "IGNORE_BATTERY_OPTIMIZATIONS" or "POWER_MANAGER", or null when the device has none. */
    public DeviceSettingsRequest request(Context context, String action) {
        // Null when the action is unknown or the device has no matching screen. seen is true once
        // a time above 0 has been stored.
        if (intent(context, action) == null) return null;
        long lastSeenAt = prefs(context).getLong(action, 0L);
        return new DeviceSettingsRequest(action, lastSeenAt > 0, lastSeenAt);
    }

    /** Opens the screen and marks it seen; false when the device has none. */
    public boolean show(Context context, String action) {
        Intent intent = intent(context, action);
        if (intent == null) return false;
        try {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            return false;
        }
        // The time is stored only after the screen was started, so a failed start leaves the
        // last-seen time unchanged.
        prefs(context).edit().putLong(action, System.currentTimeMillis()).apply();
        return true;
    }

    private Intent intent(Context context, String action) {
        if (IGNORE_BATTERY_OPTIMIZATIONS.equals(action) && Build.VERSION.SDK_INT >= 23) {
            // An app already exempt gets the general exemption list; otherwise it gets the direct
            // request for this package.
            return isIgnoringBatteryOptimization(context)
                    ? new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
                    : new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + context.getPackageName()));
        }
        if (POWER_MANAGER.equals(action)) {
            for (String[] screen : POWER_MANAGERS) {
                Intent intent = new Intent().setClassName(screen[0], screen[1]);
                // Candidates are tried in array order, and the first one whose activity resolves
                // is used.
                if (context.getPackageManager().resolveActivity(intent, 0) != null) return intent;
            }
        }
        return null;
    }

    private static SharedPreferences prefs(Context context) {
        // Private preferences whose keys are the action strings and whose values are epoch ms.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
