/*
 * Turns the grant results of one permission request into a status code. It posts that status to
 * the listener on the UI handler, completes the answered task with it, and asks the device monitor
 * to re-check providers.
 */
package com.dorbefen.locationmanager.core;

import android.content.Context;

import app.callback.ArgumentRunner;

import com.dorbefen.locationmanager.a.AuthorizationListener;
import com.dorbefen.locationmanager.a.AuthorizationStatus;
import com.dorbefen.locationmanager.adapter.BackgroundGeolocation;
import com.dorbefen.locationmanager.device.DeviceMonitor;
import com.dorbefen.locationmanager.location.LocationAuthorization;

import java.util.Map;

import tasks.TaskSource;

/** Receives the grant results of a permission request (permission → granted) and answers its listener. */
public final class AuthorizationRequest {
    public final Context context;
    public final AuthorizationListener listener;
    /** Completes with the status once answered. */
    public final TaskSource answered = new TaskSource();

    public AuthorizationRequest(Context context, AuthorizationListener listener) {
        // Keeps only the application context, so a pending request does not hold on to an
        // activity.
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public void onPermissionsResult(Map results) {
        int status = LocationAuthorization.status(context, results);
        BackgroundGeolocation.getUiHandler().post(new ArgumentRunner(listener, 27, new AuthorizationStatus(status)));
        // The listener call is only posted to the UI handler, so this task can complete before the
        // listener runs.
        answered.setResult(status);
        DeviceMonitor.getInstance(context).onProviderChange();
    }
}
