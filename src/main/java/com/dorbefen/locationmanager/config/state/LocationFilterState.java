package com.dorbefen.locationmanager.config.state;

import static com.dorbefen.locationmanager.config.meta.StateFactory.valueOr;

import java.util.Map;

/** "geolocation.filter": the rules of location.filter.LocationFilter and LocationMetricsEngine. */
public final class LocationFilterState {
    /** Seconds over which the displacement of a burst of fixes is measured. */
    public final double burstWindow;
    /** Metres a burst may cover within burstWindow (Conservative policy). */
    public final double maxBurstDistance;
    /** Metres per second; a faster jump from the previous fix is rejected (0 = off). */
    public final double maxImpliedSpeed;
    /** Metres; a fix less accurate than this adds nothing to the odometer (0 = off). */
    public final double odometerAccuracyThreshold;
    /** Metres; a fix less accurate than this is rejected by tracking (0 = off). */
    public final double trackingAccuracyThreshold;
    public final boolean filterDebug;
    public final boolean kalmanDebug;
    public final boolean odometerUseKalmanFilter;
    public final boolean useKalman;
    /** KalmanProfile id. */
    public final int kalmanProfile;
    /** LocationFilterPolicy id. */
    public final int policy;
    /** Number of recent fixes the metrics engine keeps. */
    public final int rollingWindow;

    public LocationFilterState(Map<String, Object> v) {
        burstWindow = valueOr(v, "burstWindow", 10d);
        // With the defaults, a burst may average at most 300 m over 10 s, which is 30 m/s.
        maxBurstDistance = valueOr(v, "maxBurstDistance", 300d);
        // The default of 60 m/s is 216 km/h; a jump implying more than that is rejected.
        maxImpliedSpeed = valueOr(v, "maxImpliedSpeed", 60d);
        // With the 100 m defaults, a fix reporting 150 m accuracy is dropped from both the
        // odometer and tracking; 0 turns either check off.
        odometerAccuracyThreshold = valueOr(v, "odometerAccuracyThreshold", 100d);
        trackingAccuracyThreshold = valueOr(v, "trackingAccuracyThreshold", 100d);
        filterDebug = valueOr(v, "filterDebug", false);
        kalmanDebug = valueOr(v, "kalmanDebug", false);
        odometerUseKalmanFilter = valueOr(v, "odometerUseKalmanFilter", false);
        useKalman = valueOr(v, "useKalman", false);
        kalmanProfile = valueOr(v, "kalmanProfile", 0);
        policy = valueOr(v, "policy", 1);
        rollingWindow = valueOr(v, "rollingWindow", 5);
    }
}
