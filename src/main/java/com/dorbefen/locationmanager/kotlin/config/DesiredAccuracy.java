package com.dorbefen.locationmanager.kotlin.config;

import java.util.Arrays;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Desired accuracy as an Android location request priority; the int is what gets stored in
 * geolocation.desiredAccuracy.
 */
public enum DesiredAccuracy {
    /**
     * These ints are what gets stored, so changing one changes how existing settings read back.
     */
    HIGH(100),
    BALANCED(102),
    LOW_POWER(104),
    NO_POWER(105);

    /**
     * Built once, because values() returns a new array on every call.
     */
    private static final EnumEntries<DesiredAccuracy> ENTRIES = EnumEntriesKt.enumEntries(values());
    public static final Companion Companion = new Companion();

    private final int value;

    DesiredAccuracy(int value) {
        this.value = value;
    }

    public static EnumEntries<DesiredAccuracy> getEntries() {
        return ENTRIES;
    }

    public final int getValue() {
        return this.value;
    }

    public static final class Companion {
        private Companion() {}

        /** Unknown values map to HIGH. */
        public DesiredAccuracy fromValue(int value) {
            // A stored int that matches no entry, such as 103, reads back as HIGH.
            return Arrays.stream(values()).filter(el -> el.value == value).findFirst().orElse(HIGH);
        }
    }
}
