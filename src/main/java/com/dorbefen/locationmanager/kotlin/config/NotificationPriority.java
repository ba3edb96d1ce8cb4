/*
 * Maps notification priority levels to int codes from -2 (MIN) to 2 (MAX), with DEFAULT at 0, for
 * storage in the notification settings. Lookup from an int scans the constants and falls back to
 * LOW, not DEFAULT, when nothing matches.
 */
package com.dorbefen.locationmanager.kotlin.config;

import java.util.Arrays;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum NotificationPriority {
    MIN(-2),
    LOW(-1),
    DEFAULT(0),
    HIGH(1),
    MAX(2);

    private static final EnumEntries<NotificationPriority> ENTRIES = EnumEntriesKt.enumEntries(values());
    public static final Companion Companion = new Companion();

    private final int value;

    NotificationPriority(int value) { this.value = value; }

    public static EnumEntries<NotificationPriority> getEntries() {
        return ENTRIES;
    }

    public int getValue() {
        return value;
    }

    public static final class Companion {
        private Companion() {}

        public NotificationPriority fromValue(int value) {
            NotificationPriority notificationPriority = Arrays.stream(values()).filter(el -> el.value == value).findFirst().orElse(null);
            // For example, 1 finds HIGH, while 3 matches nothing and yields LOW.
            return  (notificationPriority == null) ? NotificationPriority.LOW : notificationPriority;
        }
    }
}
