/*
 * Gives read-only access to the notification settings kept under the app section of TSConfig. Each
 * getter looks up TSConfig from the Context and reads one field of the current notification state.
 * Values therefore reflect what was last committed, not a snapshot taken at construction. Priority
 * is converted from its stored int, and a null tap activity becomes an empty string.
 */
package com.dorbefen.locationmanager.kotlin.config;

import android.content.Context;

import com.dorbefen.locationmanager.config.TSConfig;
import com.dorbefen.locationmanager.config.state.NotificationState;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public final class NotificationConfig {

    private final Context context;

    public NotificationConfig(@NotNull Context context) {
        super();
        this.context = context;
    }

    private TSConfig getTsConfig() {
        return TSConfig.getInstance(context);
    }

    private NotificationState getState() {
        return getTsConfig().app().notification();
    }

    @NotNull
    public String getTitle() {
        return getState().title;
    }

    @NotNull
    public String getText() {
        return getState().text;
    }

    @NotNull
    public String getSmallIcon() {
        return getState().smallIcon;
    }

    @NotNull
    public String getLargeIcon() {
        return getState().largeIcon;
    }

    @NotNull
    public String getChannelId() {
        return getState().channelId;
    }

    @NotNull
    public String getChannelName() {
        return getState().channelName;
    }

    @NotNull
    public String getChannelDescription() {
        return getState().channelDescription;
    }

    @NotNull
    public String getColor() {
        return getState().color;
    }

    @NotNull
    public String getLayout() {
        return getState().layout;
    }

    @NotNull
    public NotificationPriority getPriority() {
        // A stored priority with no matching constant, for example 5, comes back as LOW.
        return NotificationPriority.Companion.fromValue(getState().priority);
    }

    /**
     * Importance is returned as the raw stored int, with no enum mapping.
     */
    public int getImportance() {
        return getState().importance;
    }

    public boolean getSticky() {
        return getState().sticky;
    }

    @NotNull
    public String getTapActivity() {
        String tapActivity = getState().tapActivity;
        // Turns null into an empty string so that callers relying on the @NotNull annotation get a
        // value.
        return (tapActivity != null) ? tapActivity : "";
    }

    public boolean getAllowTap() {
        return getState().allowTap;
    }

    @NotNull
    public List<String> getActions() {
        return getState().actions;
    }

    @NotNull
    public Map<String, String> getStrings() {
        return getState().strings;
    }
}
