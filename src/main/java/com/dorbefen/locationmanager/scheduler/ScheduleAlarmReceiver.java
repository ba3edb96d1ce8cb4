package com.dorbefen.locationmanager.scheduler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives the schedule and one-shot alarms. */
public class ScheduleAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        throw new UnsupportedOperationException("not yet: [device]");
    }

    /** Handles one alarm action (CallbackRunner2 23). */
    public static void a(Context context, String action) {
        throw new UnsupportedOperationException("not yet: [device]");
    }
}
