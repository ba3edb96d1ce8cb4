package com.dorbefen.locationmanager.location.filter;

import java.util.Locale;

/** What LocationMetricsEngine measured for one fix against the previous one. */
public final class LocationMetrics {
    /** Horizontal accuracies in metres (0 when unknown or when there is no previous fix). */
    public float accuracyCurrent;
    /**
     * Filled by LocationMetricsEngine.computeFor. With no previous fix, everything but
     * accuracyCurrent, burstDistance and distanceFilter stays 0.
     */
    public float accuracyPrev;
    /** Straight distance from the previous fix, metres. */
    public double raw;
    /** The same step measured between Kalman-smoothed positions, metres. */
    public double smoothed;
    /** Seconds since the previous fix. */
    public double dt;
    /** raw / dt, metres per second (0 when dt is not positive). */
    public double impliedSpeed;
    /** Distance from the oldest recent fix within the burst window, metres. */
    public double burstDistance;
    /** The caller's distance filter, metres (for the log). */
    public double distanceFilter;

    @Override
    public String toString() {
        // Locale.US keeps "." as the decimal separator in the log whatever the device locale.
        return String.format(Locale.US,
                "{acc=%.1f prevAcc=%.1f raw=%.1fm smoothed=%.1fm dt=%.1fs speed=%.1fm/s burst=%.1fm df=%.0fm}",
                accuracyCurrent, accuracyPrev, raw, smoothed, dt, impliedSpeed, burstDistance, distanceFilter);
    }
}
