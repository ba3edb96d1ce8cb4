/*
 * Maps the two tracking modes to int codes, GEOFENCE 0 and LOCATION 1, and turns a stored int back
 * into a mode. An unknown code falls back to LOCATION. The static fromValue delegates to the
 * companion, so both entry points behave alike.
 */
package com.dorbefen.locationmanager.kotlin.config;

import java.util.Arrays;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum TrackingMode {
    GEOFENCE(0),
    LOCATION(1);

    private static final EnumEntries<TrackingMode> ENTRIES = EnumEntriesKt.enumEntries(values());
    public static final Companion Companion = new Companion();

    private final int value;

    TrackingMode(int value) {
        this.value = value;
    }

    public static TrackingMode fromValue(int value) {
        return Companion.fromValue(value);
    }

    public static EnumEntries<TrackingMode> getEntries() {
        return ENTRIES;
    }

    public int getValue() {
        return this.value;
    }

    public static final class Companion {
        private Companion() {}

        public TrackingMode fromValue(int value) {
            // Linear scan over values(); for example, 0 yields GEOFENCE, and 4 matches nothing and
            // yields LOCATION.
            TrackingMode trackingMode = Arrays.stream(values()).filter(el -> el.value == value).findFirst().orElse(null);
            return (trackingMode == null) ? TrackingMode.LOCATION : trackingMode;
        }
    }
}
