/*
 * Reads and writes the app section of the shared TSConfig, and exposes a NotificationConfig built
 * from the same Context. Getters read a field of the app state looked up on each call. Each setter
 * opens its own editor, changes one field and commits, so several changes mean several commits.
 */
package com.dorbefen.locationmanager.kotlin.config;

import android.content.Context;

import com.dorbefen.locationmanager.config.TSConfig;
import com.dorbefen.locationmanager.config.edit.Editor;
import com.dorbefen.locationmanager.config.state.AppState;

import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class AppConfig {
    private final Context context;
    private final NotificationConfig notification;

    public AppConfig(Context context) {
        this.context = context;
        // Created once per AppConfig and returned by every getNotification call, sharing this
        // instance's Context.
        this.notification = new NotificationConfig(this.context);
    }

    // Opens an editor, applies the changes and commits them.
    private final void edit(Function1<? super Editor, Unit> block) {
        Editor edit = getTsConfig().edit();
        // Throws a NullPointerException before the block runs if the config returns no editor.
        Intrinsics.checkNotNull(edit);
        block.invoke(edit);
        // Reached only if the block returns normally. An exception inside the block skips the
        // commit.
        edit.commit();
    }

    private final TSConfig getTsConfig() {
        return TSConfig.getInstance(this.context);
    }

    private final AppState getState() {
        // Looked up through TSConfig on each getter call; nothing is cached in this class.
        return getTsConfig().app();
    }

    public final NotificationConfig getNotification() {
        return this.notification;
    }

    public final boolean getEnableHeadless() {
        return getState().enableHeadless;
    }

    public final void setEnableHeadless(final boolean value) {
        edit(edit -> {
            edit.app().setEnableHeadless(value);
            return Unit.INSTANCE;
        });
    }

    public final boolean getStartOnBoot() {
        return getState().startOnBoot;
    }

    public final void setStartOnBoot(final boolean value) {
        edit(edit -> {
            edit.app().setStartOnBoot(value);
            return Unit.INSTANCE;
        });
    }

    public final boolean getStopOnTerminate() {
        return getState().stopOnTerminate;
    }

    public final void setStopOnTerminate(final boolean value) {
        edit(edit -> {
            edit.app().setStopOnTerminate(value);
            return Unit.INSTANCE;
        });
    }

    public final String getHeadlessJobService() {
        return getState().headlessJobService;
    }

    public final void setHeadlessJobService(final String value) {
        edit(edit -> {
            edit.app().setHeadlessJobService(value);
            return Unit.INSTANCE;
        });
    }

    public final double getHeartbeatInterval() {
        return getState().heartbeatInterval;
    }

    public final void setHeartbeatInterval(final double value) {
        // The interval is a double here. The lambda returns Unit only to satisfy Function1.
        edit(edit -> {
            edit.app().setHeartbeatInterval(value);
            return Unit.INSTANCE;
        });
    }

    public final List<String> getSchedule() {
        // Returned as the app state holds it; no copy is made here.
        return getState().schedule;
    }

    public final void setSchedule(final List<String> value) {
        // The list is handed to the editor as given.
        edit(edit -> {
            edit.app().setSchedule(value);
            return Unit.INSTANCE;
        });
    }

    public final boolean getScheduleUseAlarmManager() {
        return getState().scheduleUseAlarmManager;
    }

    public final void setScheduleUseAlarmManager(final boolean value) {
        edit(edit -> {
            edit.app().setScheduleUseAlarmManager(value);
            return Unit.INSTANCE;
        });
    }

    public final Map<String, String> getBackgroundPermissionRationale() {
        // Returned as the app state holds it, with no copy made here.
        return getState().backgroundPermissionRationale;
    }

    public final void setBackgroundPermissionRationale(final Map<String, String> value) {
        edit(edit -> {
            edit.app().setBackgroundPermissionRationale(value);
            return Unit.INSTANCE;
        });
    }
}
