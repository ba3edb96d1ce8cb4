/*
 * Reports which motion sensors the device offers by asking SensorManager for the default sensor of
 * each type, and formats the answers as a box for the log. There is one instance per process,
 * created lazily against the application context.
 */
package com.dorbefen.locationmanager.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.dorbefen.locationmanager.logger.TSLog;

/** Which motion sensors the device has (SensorManager's default sensor of each type). */
public final class Sensors {
    private static volatile Sensors instance;

    private final SensorManager sensorManager;

    /**
     * Double-checked locking: the volatile field lets later calls skip the lock, and the second
     * null check inside stops two threads from both building an instance.
     */
    public static Sensors getInstance(Context context) {
        if (instance == null) {
            synchronized (Sensors.class) {
                if (instance == null) instance = new Sensors(context.getApplicationContext());
            }
        }
        return instance;
    }

    private Sensors(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    private boolean has(int type) {
        // getSystemService can return null; a missing SensorManager makes every check false
        // instead of throwing.
        return sensorManager != null && sensorManager.getDefaultSensor(type) != null;
    }

    public boolean hasAccelerometer() { return has(Sensor.TYPE_ACCELEROMETER); }

    public boolean hasGyroscope() { return has(Sensor.TYPE_GYROSCOPE); }

    public boolean hasMagnetometer() { return has(Sensor.TYPE_MAGNETIC_FIELD); }

    public boolean hasSignificantMotion() { return has(Sensor.TYPE_SIGNIFICANT_MOTION); }

    /** A box listing the sensors, for the log. */
    public String print() {
        // Each row queries SensorManager afresh rather than using a cached answer, so the box
        // reflects the sensors at print time.
        return TSLog.header("Device Sensors")
                + TSLog.boxRow(mark(hasAccelerometer()) + " accelerometer")
                + TSLog.boxRow(mark(hasGyroscope()) + " gyroscope")
                + TSLog.boxRow(mark(hasMagnetometer()) + " magnetometer")
                + TSLog.boxRow(mark(hasSignificantMotion()) + " significant motion")
                + "\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550"
                + "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550"
                + "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550";
    }

    private static String mark(boolean present) {
        return present ? "\u2705" : "\u274C";
    }
}
