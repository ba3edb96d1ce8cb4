package com.dorbefen.locationmanager.scheduler;

import android.content.Context;

/** Arms the app.schedule boundaries and named one-shot alarms. */
public final class TSScheduleManager {
    private static volatile TSScheduleManager instance;

    public final Context context;

    private TSScheduleManager(Context context) {
        this.context = context;
    }

    public static synchronized TSScheduleManager getInstance(Context context) {
        if (instance == null) instance = new TSScheduleManager(context.getApplicationContext());
        return instance;
    }

    public void oneShot(String action, long delayMs, boolean exact) {
        throw new UnsupportedOperationException("not yet: [device]");
    }

    public void cancelOneShot(String action) {
        throw new UnsupportedOperationException("not yet: [device]");
    }
}
