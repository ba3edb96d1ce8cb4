/*
 * Lists the three HTTP methods the sync settings accept and converts between each constant and its
 * stored string. fromValue scans the constants in declaration order for an exact, case-sensitive
 * string match and returns POST when none matches, so any non-null string yields a constant.
 */
package com.dorbefen.locationmanager.kotlin.config;

import java.util.Iterator;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * HTTP method enum for HTTP configuration.
 *
 * `fromValue` maps `"POST"`/`"PUT"`/`"PATCH"` strings to the matching constant,
 * falling back to [POST] for unknown values.
 */
public enum HttpMethod {
    POST("POST"),
    PUT("PUT"),
    PATCH("PATCH");

    private final String value;

    private HttpMethod(String value) {
        this.value = value;
    }

    public final String getValue() {
        return this.value;
    }

    public static EnumEntries<HttpMethod> getEntries() {
        return entries;
    }

    static {
        entries = EnumEntriesKt.enumEntries(values());
        Companion = new Companion((DefaultConstructorMarker)null);
    }

    public static final class Companion {
        private Companion() {
        }

        public final HttpMethod fromValue(String value) {
            Object found;
            search: {
                // A null argument throws before the scan starts.
                Intrinsics.checkNotNullParameter(value, "value");
                EnumEntries allEntries = HttpMethod.getEntries();
                Iterator iterator = allEntries.iterator();

                while(true) {
                    if (iterator.hasNext()) {
                        Object element = iterator.next();
                        HttpMethod it = (HttpMethod)element;
                        // areEqual compares with equals, so "patch" does not match PATCH and ends
                        // in the POST fallback.
                        if (!Intrinsics.areEqual(it.getValue(), value)) {
                            continue;
                        }

                        found = element;
                        // Leaves the labelled block, skipping the null assignment below so the
                        // match is kept.
                        break search;
                    }

                    found = null;
                    break;
                }
            }

            HttpMethod match = (HttpMethod)found;
            // No match yields POST, e.g. fromValue("DELETE") returns POST.
            return match == null ? HttpMethod.POST : match;
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }

    private static final EnumEntries entries;

    public static final Companion Companion;
}
