package com.dorbefen.locationmanager.event;

import android.content.Context;

import java.util.List;

/** The config keys that one commit or reset changed. */
public final class ConfigChangeEvent {
    public final Context context;
    public final List<String> changedKeys;

    public ConfigChangeEvent(Context context, List<String> changedKeys) {
        this.context = context;
        // The list is held as passed, so later changes to the caller's list show here.
        this.changedKeys = changedKeys;
    }
}
