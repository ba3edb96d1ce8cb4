/*
 * Lists the three location authorization modes and maps each to the string stored in
 * configuration, such as "WhenInUse" for WHEN_IN_USE. fromValue walks the constants in declaration
 * order and returns the first whose string equals the argument exactly. When none matches, it
 * returns ALWAYS.
 */
package com.dorbefen.locationmanager.kotlin.config;

import java.util.Iterator;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Location authorization request enum (“Always” / “WhenInUse” / “Any”).
 *
 * `fromValue` falls back to [ALWAYS] for unknown values.
 */
public enum LocationAuthorizationRequest {
    ALWAYS("Always"),
    /**
     * GeolocationConfigEditor.setLocationAuthorizationRequest writes this string, "WhenInUse", not
     * the constant name.
     */
    WHEN_IN_USE("WhenInUse"),
    ANY("Any");

    private final String value;

    private LocationAuthorizationRequest(String value) {
        this.value = value;
    }

    public final String getValue() {
        return this.value;
    }

    public static EnumEntries<LocationAuthorizationRequest> getEntries() {
        return entries;
    }

    static {
        entries = EnumEntriesKt.enumEntries(values());
        Companion = new Companion((DefaultConstructorMarker)null);
    }

    public static final class Companion {
        private Companion() {
        }

        public final LocationAuthorizationRequest fromValue(String value) {
            Object found;
            search: {
                Intrinsics.checkNotNullParameter(value, "value");
                EnumEntries allEntries = LocationAuthorizationRequest.getEntries();
                Iterator iterator = allEntries.iterator();

                while(true) {
                    if (iterator.hasNext()) {
                        Object element = iterator.next();
                        LocationAuthorizationRequest it = (LocationAuthorizationRequest)element;
                        // The comparison is case-sensitive: "whenInUse" or "WHEN_IN_USE" match
                        // nothing and come back as ALWAYS.
                        if (!Intrinsics.areEqual(it.getValue(), value)) {
                            continue;
                        }

                        found = element;
                        // Exits the labelled block, so found keeps the matched constant instead of
                        // being reset to null.
                        break search;
                    }

                    found = null;
                    break;
                }
            }

            LocationAuthorizationRequest match = (LocationAuthorizationRequest)found;
            // Unmatched input falls back to ALWAYS, so callers cannot tell a bad string from a
            // real "Always".
            return match == null ? LocationAuthorizationRequest.ALWAYS : match;
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }

    private static final EnumEntries entries;

    public static final Companion Companion;
}
