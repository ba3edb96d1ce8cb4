/*
 * Takes alarm broadcasts off the main thread: onReceive passes the application context and the
 * action to the thread pool (ArgumentRunner 23), which ends in handleAlarm routing the schedule
 * action to TSScheduleManager and the stationary-check action to SlcLocationProvider.
 */
package com.dorbefen.locationmanager.scheduler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.callback.ArgumentRunner;

import com.dorbefen.locationmanager.adapter.BackgroundGeolocation;
import com.dorbefen.locationmanager.location.SlcLocationProvider;
import com.dorbefen.locationmanager.logger.TSLog;

/** Receives the schedule and one-shot alarms. */
public class ScheduleAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        BackgroundGeolocation.getThreadPool().execute(new ArgumentRunner(context.getApplicationContext(), 23, intent.getAction()));
    }

    /** Handles one alarm action (ArgumentRunner 23). */
    public static void handleAlarm(Context context, String action) {
        TSLog.logger.debug(TSLog.notice("Alarm: " + action));
        // Comparing the constant first means a null action matches neither branch; it and any
        // unknown action are only logged.
        if (TSScheduleManager.ACTION_SCHEDULE.equals(action)) {
            TSScheduleManager.getInstance(context).evaluate();
        } else if (SlcLocationProvider.ACTION_STATIONARY_CHECK.equals(action)) {
            SlcLocationProvider.getInstance(context).onStationaryCheck();
        }
    }
}
