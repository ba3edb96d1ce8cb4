/*
 * Holds the foreground notification settings as final fields set once from a map. Every string but
 * tapActivity defaults to empty, and ForegroundNotification reads an empty title, text, channel
 * id, channel name, small icon or color as unset and puts its own fallback in its place.
 */
package com.dorbefen.locationmanager.config.state;

import static com.dorbefen.locationmanager.config.meta.StateFactory.valueOr;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/** "app.notification": the foreground notification. */
public final class NotificationState {
    public final String title;
    public final String text;
    public final String smallIcon;
    public final String largeIcon;
    public final String channelId;
    public final String channelName;
    public final String channelDescription;
    public final String color;
    public final String layout;
    /** Class name of the activity a tap opens; null for the launch activity. */
    public final String tapActivity;
    /** -2..2. */
    public final int priority;
    public final int importance;
    public final boolean sticky;
    public final boolean allowTap;
    public final List<String> actions;
    public final Map<String, String> strings;

    public NotificationState(Map<String, Object> v) {
        title = valueOr(v, "title", "");
        text = valueOr(v, "text", "");
        smallIcon = valueOr(v, "smallIcon", "");
        largeIcon = valueOr(v, "largeIcon", "");
        channelId = valueOr(v, "channelId", "");
        channelName = valueOr(v, "channelName", "");
        channelDescription = valueOr(v, "channelDescription", "");
        color = valueOr(v, "color", "");
        layout = valueOr(v, "layout", "");
        // Null has to stay the default: ForegroundNotification tests for null, not empty, so an
        // empty string would build an Intent with an empty class name.
        tapActivity = valueOr(v, "tapActivity", (String) null);
        priority = valueOr(v, "priority", 0);
        // The default 3 goes to the notification channel, where it is clamped between
        // IMPORTANCE_MIN and IMPORTANCE_HIGH.
        importance = valueOr(v, "importance", 3);
        sticky = valueOr(v, "sticky", false);
        allowTap = valueOr(v, "allowTap", true);
        actions = valueOr(v, "actions", Collections.<String>emptyList());
        strings = valueOr(v, "strings", Collections.<String, String>emptyMap());
    }
}
