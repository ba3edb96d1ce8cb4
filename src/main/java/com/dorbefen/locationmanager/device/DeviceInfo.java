/*
 * Builds a one-line description of the device from android.os.Build fields, shared through a
 * lazily created singleton.
 */
package com.dorbefen.locationmanager.device;

import android.content.Context;
import android.os.Build;

/** The device's maker, model and Android version, for the log. */
public final class DeviceInfo {
    private static volatile DeviceInfo instance;

    public static DeviceInfo getInstance(Context context) {
        if (instance == null) {
            synchronized (DeviceInfo.class) {
                if (instance == null) instance = new DeviceInfo();
            }
        }
        return instance;
    }

    public String print() {
        // Gives "<maker> <model> @ Android <release> (API <level>)".
        return Build.MANUFACTURER + " " + Build.MODEL + " @ Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }
}
