package com.dorbefen.locationmanager.location.filter;

import android.location.Location;

import com.dorbefen.locationmanager.config.TSConfig;
import com.dorbefen.locationmanager.config.meta.StateFactory;
import com.dorbefen.locationmanager.config.state.LocationFilterState;
import com.dorbefen.locationmanager.logger.TSLog;

import java.util.Locale;

/**
 * Accepts or rejects a fix from its LocationMetrics and selects the distance it adds (the raw or,
 * with Kalman on for this Type, the smoothed step). Rules, in order: accuracy past the threshold
 * (odometerAccuracyThreshold or trackingAccuracyThreshold by Type, 0 = off); then by policy,
 * implied speed past maxImpliedSpeed and a burst past maxBurstDistance. It also keeps the sum of
 * squared accuracies of the counted fixes, whose root is the odometer's error.
 */
public final class LocationFilter {
    public enum Type { Odometer, Tracking }

    public final Type type;
    private LocationFilterPolicy policy;
    private double accuracyThreshold;
    private double maxImpliedSpeed;
    private double maxBurstDistance;
    private boolean useKalman;
    private boolean debug;
    private double accumulatedAccuracySquared;

    public LocationFilter(Type type) {
        this.type = type;
        // Until configure runs, the settings are the declared defaults of geolocation.filter.
        apply(StateFactory.defaultsOf(LocationFilterState.class, "geolocation.filter"));
    }

    /** Reads geo().filter (the Type picks the threshold and Kalman flag). */
    public void configure(TSConfig config) {
        apply(config.geo().filter);
    }

    /**
     * Synchronized with evaluate, so a fix is never judged with settings only half applied.
     */
    private synchronized void apply(LocationFilterState s) {
        policy = LocationFilterPolicy.fromId(s.policy);
        // The Type picks which threshold and Kalman flag apply; the speed and burst limits are
        // shared.
        accuracyThreshold = (type == Type.Odometer) ? s.odometerAccuracyThreshold : s.trackingAccuracyThreshold;
        useKalman = (type == Type.Odometer) ? s.odometerUseKalmanFilter : s.useKalman;
        maxImpliedSpeed = s.maxImpliedSpeed;
        maxBurstDistance = s.maxBurstDistance;
        debug = s.filterDebug;
    }

    public synchronized void setPolicy(LocationFilterPolicy policy) {
        this.policy = policy;
    }

    /** Metres; 0 turns the accuracy rule off. */
    public synchronized void setAccuracyThreshold(double threshold) {
        this.accuracyThreshold = threshold;
    }

    public synchronized LocationFilterResult evaluate(LocationMetrics m) {
        LocationFilterResult result;
        // The rules run in order and the first one that fails names the reason; a limit of 0 turns
        // its rule off.
        if (accuracyThreshold > 0d && m.accuracyCurrent > accuracyThreshold) {
            result = LocationFilterResult.reject(String.format(Locale.US, "accuracy %.1fm > %.1fm", m.accuracyCurrent, accuracyThreshold), m);
        } else if (policy != LocationFilterPolicy.PassThrough && maxImpliedSpeed > 0d && m.impliedSpeed > maxImpliedSpeed) {
            result = LocationFilterResult.reject(String.format(Locale.US, "implied speed %.1fm/s > %.1fm/s", m.impliedSpeed, maxImpliedSpeed), m);
        } else if (policy == LocationFilterPolicy.Conservative && maxBurstDistance > 0d && m.burstDistance > maxBurstDistance) {
            result = LocationFilterResult.reject(String.format(Locale.US, "burst %.1fm > %.1fm", m.burstDistance, maxBurstDistance), m);
        } else {
            // The distance the fix adds: the smoothed step with Kalman on, otherwise the raw step.
            result = LocationFilterResult.accept(useKalman ? m.smoothed : m.raw, m);
        }
        if (debug) TSLog.logger.debug("LocationFilter(" + type + ", " + policy + ") " + m + " → " + result);
        return result;
    }

    /** Clears the accumulated accuracy. */
    public synchronized void reset() {
        // Clears only the accuracy sum; settings and policy stay.
        accumulatedAccuracySquared = 0d;
    }

    /**
     * Only logs; the filter keeps no motion state.
     */
    public void onMotionChange(boolean isMoving) {
        if (debug) TSLog.logger.debug("LocationFilter(" + type + ") motion change: isMoving=" + isMoving);
    }

    public void onResumeFromStationary(Location before, Location after, double selectedDelta) {
        if (debug) TSLog.logger.debug("LocationFilter(" + type + ") resume from stationary: " + before + " → " + after + " delta=" + selectedDelta);
    }

    public synchronized void accumulateAccuracy(float accuracy) {
        // Squares add, e.g. accuracies of 3 m and 4 m give 25, whose root is an error of 5 m.
        accumulatedAccuracySquared += (double) accuracy * accuracy;
    }

    public synchronized double getAccumulatedAccuracySquared() {
        return accumulatedAccuracySquared;
    }

    /**
     * Replaces the sum instead of adding to it.
     */
    public synchronized void seedAccumulatedAccuracySquared(double value) {
        accumulatedAccuracySquared = value;
    }
}
