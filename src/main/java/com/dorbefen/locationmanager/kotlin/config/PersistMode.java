/*
 * Maps what gets persisted to int codes: ALL 2, LOCATION 1, NONE 0, GEOFENCE -1. Lookup scans the
 * constants and falls back to ALL when no code matches.
 */
package com.dorbefen.locationmanager.kotlin.config;

import java.util.Arrays;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PersistMode {
    ALL(2),
    LOCATION(1),
    NONE(0),
    GEOFENCE(-1);

    private static final EnumEntries<PersistMode> ENTRIES = EnumEntriesKt.enumEntries(values());
    public static final Companion Companion = new Companion();

    private final int value;

    PersistMode(int value) {
        this.value = value;
    }

    public static EnumEntries<PersistMode> getEntries() {
        return ENTRIES;
    }

    public int getValue() {
        return value;
    }

    public static final class Companion {
        private Companion() {}

        public PersistMode fromValue(int value) {
            PersistMode persistMode = Arrays.stream(values()).filter(el -> el.value == value).findFirst().orElse(null);
            // An unexpected stored code such as 5 therefore reads back as ALL.
            return (persistMode == null) ? PersistMode.ALL : persistMode;
        }
    }
}
