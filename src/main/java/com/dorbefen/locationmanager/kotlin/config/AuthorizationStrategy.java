/*
 * Lists the authorization strategies, each carrying the string stored in the auth config;
 * Companion.fromValue maps a stored string back with an exact, case-sensitive match.
 */
package com.dorbefen.locationmanager.kotlin.config;

import java.util.Arrays;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Authorization strategy ("JWT"); the string is what gets stored.
 */
public enum AuthorizationStrategy {
    JWT("JWT");

    /**
     * Built once from values(), so getEntries returns the same list on every call.
     */
    private static final EnumEntries<AuthorizationStrategy> ENTRIES = EnumEntriesKt.enumEntries(values());
    public static final Companion Companion = new Companion();

    private final String value;

    AuthorizationStrategy(String value) {
        this.value = value;
    }

    public static EnumEntries<AuthorizationStrategy> getEntries() {
        return ENTRIES;
    }

    public final String getValue() {
        return this.value;
    }

    public static final class Companion {
        private Companion() {}

        /** Unknown strings map to JWT. */
        public AuthorizationStrategy fromValue(String value) {
            // Both "jwt" and null fail the exact match and still yield JWT through the fallback.
            return Arrays.stream(values()).filter(el -> el.value.equals(value)).findFirst().orElse(JWT);
        }
    }
}
