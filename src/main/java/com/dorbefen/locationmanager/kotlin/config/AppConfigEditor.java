/*
 * Forwards app settings to the app section of an Editor supplied by the caller, without opening or
 * committing it. Its notification editor wraps the same Editor, so app and notification changes
 * made through one instance share a single pending edit.
 */
package com.dorbefen.locationmanager.kotlin.config;

import com.dorbefen.locationmanager.config.edit.Editor;

import java.util.List;
import java.util.Map;

// Write-only view of the app settings inside an open editor; the getters are not supported.
public final class AppConfigEditor {
    private final Editor editor;
    /**
     * Built once around the same Editor in the constructor, so getNotification returns the same
     * instance each time.
     */
    private final NotificationConfigEditor notification;

    public AppConfigEditor(Editor editor) {
        this.editor = editor;
        this.notification = new NotificationConfigEditor(this.editor);
    }

    public final NotificationConfigEditor getNotification() {
        return this.notification;
    }

    public final boolean getEnableHeadless() {
        // Every getter in this class throws regardless of what has been set. Values are read
        // through a config state instead.
        throw new UnsupportedOperationException();
    }

    public final void setEnableHeadless(boolean value) {
        this.editor.app().setEnableHeadless(value);
    }

    public final boolean getStartOnBoot() {
        throw new UnsupportedOperationException();
    }

    public final void setStartOnBoot(boolean value) {
        this.editor.app().setStartOnBoot(value);
    }

    public final boolean getStopOnTerminate() {
        throw new UnsupportedOperationException();
    }

    public final void setStopOnTerminate(boolean value) {
        this.editor.app().setStopOnTerminate(value);
    }

    public final String getHeadlessJobService() {
        throw new UnsupportedOperationException();
    }

    public final void setHeadlessJobService(String value) {
        this.editor.app().setHeadlessJobService(value);
    }

    public final double getHeartbeatInterval() {
        throw new UnsupportedOperationException();
    }

    public final void setHeartbeatInterval(double value) {
        this.editor.app().setHeartbeatInterval(value);
    }

    public final void setHeartbeatInterval(int value) {
        // The int is passed on as an int. Java then picks an int setter on the app section if one
        // exists, and otherwise widens it to double, so 60 becomes 60.0.
        this.editor.app().setHeartbeatInterval(value);
    }

    public final Map<String, String> getBackgroundPermissionRationale() {
        throw new UnsupportedOperationException();
    }

    public final void setBackgroundPermissionRationale(Map<String, String> value) {
        this.editor.app().setBackgroundPermissionRationale(value);
    }

    public final long getServiceLaunchDelay() {
        // Throws like the other getters. The delay is only written, as a long, through the setter
        // below.
        throw new UnsupportedOperationException();
    }

    public final void setServiceLaunchDelay(long value) {
        this.editor.app().setServiceLaunchDelay(value);
    }

    public final boolean getScheduleUseAlarmManager() {
        throw new UnsupportedOperationException();
    }

    public final void setScheduleUseAlarmManager(boolean value) {
        this.editor.app().setScheduleUseAlarmManager(value);
    }

    public final List<String> getSchedule() {
        throw new UnsupportedOperationException();
    }

    public final void setSchedule(List<String> value) {
        // The list is passed to the editor as given; no copy is made here.
        this.editor.app().setSchedule(value);
    }
}
