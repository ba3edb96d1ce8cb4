package com.dorbefen.locationmanager.core;

import android.content.Context;

import com.dorbefen.locationmanager.lifecycle.LifecycleManager;

/**
 * One-time process setup, run from TSConfig's constructor (so it must not call
 * TSConfig.getInstance): starts activity tracking early, before an activity of the launch starts.
 */
public final class CoreBootstrap {
    private CoreBootstrap() {}

    /**
     * getInstance is called only to create the LifecycleManager; its result is not needed.
     */
    public static void initialize(Context context) {
        LifecycleManager.getInstance(context);
    }
}
