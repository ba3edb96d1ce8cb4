/*
 * Maps permission states to int codes and back. Each constant carries a fixed code. fromValue
 * scans the constants for a matching code, through a static shortcut or the Companion object.
 */
package com.dorbefen.locationmanager.kotlin;

import java.util.Iterator;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

public enum PermissionStatus {
    /**
     * Codes start at 2. fromValue maps any unmatched code, such as 0 or 1, to DENIED, so after
     * conversion an unknown code cannot be told apart from a real DENIED.
     */
    DENIED(2),
    ALWAYS(3),
    WHEN_IN_USE(4);

    private static final EnumEntries<PermissionStatus> $ENTRIES = EnumEntriesKt.enumEntries(values());
    public static final Companion Companion = new Companion(null);
    private final int value;

    PermissionStatus(int value) {
        this.value = value;
    }

    public static PermissionStatus fromValue(int value) {
        return Companion.fromValue(value);
    }

    public static EnumEntries<PermissionStatus> getEntries() {
        return $ENTRIES;
    }

    public final int getValue() {
        return this.value;
    }

    public static final class Companion {
        /**
         * The marker argument is ignored. It only gives the static Companion field a public path
         * to the private constructor.
         */
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }

        // Unknown values fall back to DENIED.
        public final PermissionStatus fromValue(int value) {
            PermissionStatus permissionStatus = null;
            // Scans entries in declaration order and stops at the first match. For example, 3
            // matches ALWAYS on the second step, and 7 matches nothing and falls through to
            // DENIED.
            Iterator it = PermissionStatus.getEntries().iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                Object next = it.next();
                if (((PermissionStatus) next).getValue() == value) {
                    permissionStatus = (PermissionStatus) next;
                    break;
                }
            }
            return permissionStatus == null ? PermissionStatus.DENIED : permissionStatus;
        }
    }
}
