package com.dorbefen.locationmanager.location.filter;

/**
 * Process noise of LocationMetricsEngine's Kalman smoothing, in m²/s: how far the smoothed
 * position may move per second before new fixes outweigh it.
 */
public enum KalmanProfile {
    /**
     * Smooth trusts the smoothed position most and Responsive follows new fixes most.
     */
    Default(0, 3.0),
    Smooth(1, 1.0),
    Responsive(2, 10.0);

    public final int id;
    public final double processNoise;

    KalmanProfile(int id, double processNoise) {
        this.id = id;
        this.processNoise = processNoise;
    }

    /** Unknown ids give Default. */
    public static KalmanProfile fromId(int id) {
        // Matched by id, not by ordinal, so reordering the constants keeps stored ids valid.
        for (KalmanProfile p : values()) {
            if (p.id == id) return p;
        }
        return Default;
    }
}
