/*
 * Names the two orders for the location queue and maps each to its stored string, "ASC" or "DESC".
 * fromValue checks the constants in declaration order for an exact string match and returns ASC
 * when none matches, so every non-null input yields a constant.
 */
package com.dorbefen.locationmanager.kotlin.config;

import java.util.Iterator;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Location queue order direction enum (“ASC” / “DESC”).
 *
 * `fromValue` falls back to [ASC] for unknown values.
 */
public enum LocationsOrderDirection {
    ASC("ASC"),
    DESC("DESC");

    private final String value;

    private LocationsOrderDirection(String value) {
        this.value = value;
    }

    public final String getValue() {
        return this.value;
    }

    public static EnumEntries<LocationsOrderDirection> getEntries() {
        return entries;
    }

    static {
        // Runs at class initialization: entries is filled from values() and the single Companion
        // is created, so getEntries and Companion are set before any lookup.
        entries = EnumEntriesKt.enumEntries(values());
        Companion = new Companion((DefaultConstructorMarker)null);
    }

    public static final class Companion {
        private Companion() {
        }

        public final LocationsOrderDirection fromValue(String value) {
            Object found;
            search: {
                Intrinsics.checkNotNullParameter(value, "value");
                EnumEntries allEntries = LocationsOrderDirection.getEntries();
                Iterator iterator = allEntries.iterator();

                while(true) {
                    if (iterator.hasNext()) {
                        Object element = iterator.next();
                        LocationsOrderDirection it = (LocationsOrderDirection)element;
                        // The equals check is case-sensitive: "desc" matches nothing and falls
                        // back to ASC, not DESC.
                        if (!Intrinsics.areEqual(it.getValue(), value)) {
                            continue;
                        }

                        found = element;
                        // Leaves the labelled block with the match, skipping the null assignment
                        // below.
                        break search;
                    }

                    found = null;
                    break;
                }
            }

            LocationsOrderDirection match = (LocationsOrderDirection)found;
            // Null means no constant matched, e.g. fromValue("descending") returns ASC.
            return match == null ? LocationsOrderDirection.ASC : match;
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }

    private static final EnumEntries entries;

    public static final Companion Companion;
}
