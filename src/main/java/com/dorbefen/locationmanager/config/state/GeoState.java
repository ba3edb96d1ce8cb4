package com.dorbefen.locationmanager.config.state;

import static com.dorbefen.locationmanager.config.meta.StateFactory.valueOr;

import java.util.Map;

/**
 * The "geolocation" group. Each state class is the spec of its group: its public fields are the
 * config keys (JSON keys and editor setters alike), and its constructor holds their defaults.
 */
public final class GeoState {
    public final boolean allowIdenticalLocations;
    public final boolean disableElasticity;
    public final boolean disableLocationAuthorizationAlert;
    public final boolean enableTimestampMeta;
    public final boolean geofenceInitialTriggerEntry;
    public final boolean geofenceModeHighAccuracy;
    /** True once desiredAccuracy holds a value of the CL scale (metres; -1 best) instead of an Android priority. */
    public final boolean useCLLocationAccuracy;
    public final boolean useSignificantChangesOnly;
    public final long deferTime;
    public final long fastestLocationUpdateInterval;
    public final long geofenceProximityRadius;
    public final long locationUpdateInterval;
    public final long stopAfterElapsedMinutes;
    /** Minutes. */
    public final long stopTimeout;
    public final float distanceFilter;
    public final float elasticityMultiplier;
    /** An Android request priority (100 high accuracy, 102 balanced, 104 low power, 105 no power). */
    public final int desiredAccuracy;
    public final int locationTimeout;
    public final int stationaryRadius;
    /** "Always", "WhenInUse" or "Any". */
    public final String locationAuthorizationRequest;
    public final LocationFilterState filter;

    /**
     * Every default is typed to match its field (0L for a long, 10f for a float, 100 for an int),
     * so each valueOr call resolves to the field's own type.
     */
    public GeoState(Map<String, Object> v) {
        allowIdenticalLocations = valueOr(v, "allowIdenticalLocations", false);
        disableElasticity = valueOr(v, "disableElasticity", false);
        disableLocationAuthorizationAlert = valueOr(v, "disableLocationAuthorizationAlert", false);
        enableTimestampMeta = valueOr(v, "enableTimestampMeta", false);
        geofenceInitialTriggerEntry = valueOr(v, "geofenceInitialTriggerEntry", true);
        geofenceModeHighAccuracy = valueOr(v, "geofenceModeHighAccuracy", false);
        useCLLocationAccuracy = valueOr(v, "useCLLocationAccuracy", false);
        useSignificantChangesOnly = valueOr(v, "useSignificantChangesOnly", false);
        deferTime = valueOr(v, "deferTime", 0L);
        fastestLocationUpdateInterval = valueOr(v, "fastestLocationUpdateInterval", 1000L);
        geofenceProximityRadius = valueOr(v, "geofenceProximityRadius", 1000L);
        locationUpdateInterval = valueOr(v, "locationUpdateInterval", 1000L);
        stopAfterElapsedMinutes = valueOr(v, "stopAfterElapsedMinutes", 0L);
        stopTimeout = valueOr(v, "stopTimeout", 5L);
        distanceFilter = valueOr(v, "distanceFilter", 10f);
        elasticityMultiplier = valueOr(v, "elasticityMultiplier", 1f);
        // Default 100 is high accuracy. The value is read on the CL scale only while
        // useCLLocationAccuracy is set.
        desiredAccuracy = valueOr(v, "desiredAccuracy", 100);
        locationTimeout = valueOr(v, "locationTimeout", 60);
        stationaryRadius = valueOr(v, "stationaryRadius", 25);
        locationAuthorizationRequest = valueOr(v, "locationAuthorizationRequest", "Always");
        // When "filter" is absent, the group is built from an empty map, so it gets all of
        // LocationFilterState's own defaults.
        filter = valueOr(v, "filter", new LocationFilterState(java.util.Collections.emptyMap()));
    }

    /**
     * The location request priority for desiredAccuracy: the value itself on the Android scale,
     * or the priority whose accuracy covers the CL value (≤10 m high, ≤100 m balanced, ≤1000 m
     * low power, else no power).
     */
    public int androidDesiredAccuracy() {
        // On the Android scale the value is returned as it is, even when it is none of the four
        // priorities.
        if (!useCLLocationAccuracy) return desiredAccuracy;
        // The bounds are inclusive. CL -1 (best) and 10 give 100, 11 and 100 give 102, 1000 gives
        // 104, and 3000 gives 105.
        if (desiredAccuracy <= 10) return 100;
        if (desiredAccuracy <= 100) return 102;
        if (desiredAccuracy <= 1000) return 104;
        return 105;
    }
}
