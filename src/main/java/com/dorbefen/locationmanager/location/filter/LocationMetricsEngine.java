package com.dorbefen.locationmanager.location.filter;

import android.location.Location;

import com.dorbefen.locationmanager.config.state.LocationFilterState;
import com.dorbefen.locationmanager.logger.TSLog;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.Locale;

/**
 * Measures each fix against the previous one (distance, time, implied speed), against the recent
 * fixes (burst distance over the burst window; the last rollingWindow fixes are kept) and through a
 * one-state Kalman filter on position (the smoothed step, KalmanProfile noise).
 */
public final class LocationMetricsEngine {
    private final LocationFilterState config;
    private final KalmanProfile profile;
    /**
     * Oldest fix first. computeFor relies on this order to find the start of the burst.
     */
    private final ArrayDeque<Location> history = new ArrayDeque<>();

    // Kalman state: smoothed position, its variance (m², < 0 = empty) and time.
    private double kalmanLat;
    private double kalmanLon;
    private double kalmanVariance = -1d;
    private long kalmanTime;

    public LocationMetricsEngine(LocationFilterState config) {
        this.config = config;
        this.profile = KalmanProfile.fromId(config.kalmanProfile);
    }

    /** Metrics of cur against prev (nullable: then no step is measured); cur joins the history. */
    public synchronized LocationMetrics computeFor(Location cur, Location prev, double distanceFilter) {
        LocationMetrics m = new LocationMetrics();
        m.distanceFilter = distanceFilter;
        m.accuracyCurrent = cur.hasAccuracy() ? cur.getAccuracy() : 0f;
        // Runs even without prev, so the first fix after a reset seeds the filter and later steps
        // have a base.
        double smoothedStep = smooth(cur);
        if (prev != null) {
            m.accuracyPrev = prev.hasAccuracy() ? prev.getAccuracy() : 0f;
            m.raw = cur.distanceTo(prev);
            m.smoothed = smoothedStep;
            // Negative when fixes arrive out of order, and impliedSpeed then stays 0. E.g. raw 50
            // m over dt 5 s gives 10 m/s.
            m.dt = (cur.getTime() - prev.getTime()) / 1000d;
            m.impliedSpeed = (m.dt > 0d) ? m.raw / m.dt : 0d;
        }
        // E.g. burstWindow 2.5 s gives 2500 ms. When no history fix lies inside the window,
        // burstDistance stays 0.
        long windowMs = (long) (config.burstWindow * 1000d);
        for (Iterator<Location> it = history.iterator(); it.hasNext(); ) {
            Location h = it.next();
            if (cur.getTime() - h.getTime() <= windowMs) {
                // the oldest fix still inside the window (history is oldest first)
                m.burstDistance = cur.distanceTo(h);
                break;
            }
        }
        // Added only after the scan, so cur is never measured against itself. At least one fix is
        // always kept.
        history.addLast(cur);
        while (history.size() > Math.max(1, config.rollingWindow)) history.removeFirst();
        return m;
    }

    public synchronized void reset() {
        history.clear();
        kalmanVariance = -1d;
    }

    /** A new motion state starts a new track. */
    public void onMotionChange(boolean isMoving) {
        // The motion value is not looked at: any change resets the history and the Kalman state.
        reset();
    }

    /** Moves the smoothed position towards cur; returns how far it moved, metres. */
    private double smooth(Location cur) {
        // Floored at 1 m, so the gain's denominator is always at least 1.
        double accuracy = Math.max(1d, cur.hasAccuracy() ? cur.getAccuracy() : 1d);
        double measurementVariance = accuracy * accuracy;
        // Empty state (first fix, or after reset): seed at cur and report no step.
        if (kalmanVariance < 0d) {
            kalmanLat = cur.getLatitude();
            kalmanLon = cur.getLongitude();
            kalmanVariance = measurementVariance;
            kalmanTime = cur.getTime();
            return 0d;
        }
        // Clamped so an older timestamp never shrinks the variance.
        double dt = Math.max(0d, (cur.getTime() - kalmanTime) / 1000d);
        kalmanVariance += dt * profile.processNoise;
        // E.g. variance 36 against accuracy 10 m (100) gives a gain of 36/136 ≈ 0.26, so the
        // position moves about a quarter of the way to cur.
        double gain = kalmanVariance / (kalmanVariance + measurementVariance);
        double lat = kalmanLat + gain * (cur.getLatitude() - kalmanLat);
        double lon = kalmanLon + gain * (cur.getLongitude() - kalmanLon);
        float[] step = new float[1];
        Location.distanceBetween(kalmanLat, kalmanLon, lat, lon, step);
        kalmanLat = lat;
        kalmanLon = lon;
        // Each fix shrinks the variance, and process noise grows it again with the time between
        // fixes.
        kalmanVariance = (1d - gain) * kalmanVariance;
        kalmanTime = cur.getTime();
        if (config.kalmanDebug) {
            TSLog.logger.debug(String.format(Locale.US, "Kalman %s: gain=%.2f step=%.1fm ±%.1fm",
                    profile, gain, step[0], Math.sqrt(kalmanVariance)));
        }
        return step[0];
    }
}
