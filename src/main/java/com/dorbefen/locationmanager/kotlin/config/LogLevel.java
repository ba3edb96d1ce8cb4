/*
 * Maps logging verbosity to integer codes from 0 (OFF) to 5 (VERBOSE). A stored int can be turned
 * back into a level, and a level into the int that LoggerConfig writes. Lookup scans the constants
 * in order and falls back to OFF.
 */
package com.dorbefen.locationmanager.kotlin.config;

import java.util.Arrays;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum LogLevel {
    OFF(0),
    ERROR(1),
    WARNING(2),
    INFO(3),
    DEBUG(4),
    VERBOSE(5);

    private static final EnumEntries<LogLevel> ENTRIES = EnumEntriesKt.enumEntries(values());
    public static final Companion Companion = new Companion();

    private final int value;

    LogLevel(int value) { this.value = value; }

    /**
     * Static shortcut that delegates to the companion lookup, so both entry points give the same
     * result.
     */
    public static LogLevel fromValue(int value) {
        return Companion.fromValue(value);
    }

    public static EnumEntries<LogLevel> getEntries() {
        return ENTRIES;
    }

    public int getValue() { return value; }

    public static final class Companion {
        private Companion() {}

        public LogLevel fromValue(int value) {
            LogLevel logLevel = Arrays.stream(values()).filter(el -> el.value == value).findFirst().orElse(null);
            return (logLevel == null) ? LogLevel.OFF : logLevel;
        }
    }
}
