/*
 * Restores tracking after a device boot: onReceive hands the work to the shared thread pool
 * through FgsLaunchGate, and the gated task then runs handleBoot. handleBoot records the reboot in
 * TSConfig, then, when startOnBoot is set, restarts the schedule or tracking, and this class logs
 * the outcome as the TSCallback.
 */
package com.dorbefen.locationmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.callback.DeferredTask;

import com.dorbefen.locationmanager.adapter.BackgroundGeolocation;
import com.dorbefen.locationmanager.adapter.callback.TSCallback;
import com.dorbefen.locationmanager.config.TSConfig;
import com.dorbefen.locationmanager.logger.TSLog;
import com.dorbefen.locationmanager.scheduler.TSScheduleManager;
import com.dorbefen.locationmanager.service.FgsLaunchGate;

/** Resumes tracking after a reboot when app.startOnBoot is set. */
public class BootReceiver extends BroadcastReceiver implements TSCallback {
    @Override
    public void onReceive(Context context, Intent intent) {
        Context app = context.getApplicationContext();
        FgsLaunchGate gate = new FgsLaunchGate(new DeferredTask(this, app, intent, 28));
        // goAsync's PendingResult goes with the task, so the broadcast can outlive onReceive's
        // return while the pool thread works.
        BackgroundGeolocation.getThreadPool().execute(new DeferredTask(gate, app, goAsync(), 22));
    }

    /** The boot work (DeferredTask 28). */
    public void handleBoot(Context context, Intent intent) {
        TSConfig config = TSConfig.getInstance(context);
        TSLog.logger.info(TSLog.notice("Boot: " + intent.getAction() + " enabled=" + config.getEnabled()
                + " startOnBoot=" + config.app().startOnBoot));
        // The reboot flag is written before the startOnBoot check, so it is recorded even when
        // tracking is not resumed.
        config.setDidDeviceReboot(true);
        if (!config.app().startOnBoot) return;
        // The schedule wins: with both the scheduler and enabled set, only TSScheduleManager
        // starts, and start is not called.
        if (config.getSchedulerEnabled()) {
            // The alarms did not survive the reboot.
            TSScheduleManager.getInstance(context).start();
        } else if (config.getEnabled()) {
            // This receiver is the callback, so the result of start reaches onSuccess or onFailure
            // and is logged.
            BackgroundGeolocation.getInstance(context).start(this);
        }
    }

    @Override
    public void onSuccess() {
        TSLog.logger.info(TSLog.on("Boot: tracking resumed"));
    }

    @Override
    public void onFailure(String error) {
        TSLog.logger.warn(TSLog.warn("Boot: tracking not resumed: " + error));
    }
}
