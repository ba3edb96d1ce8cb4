/*
 * Runs tracking as a foreground service: start() launches it, onStartCommand promotes it with the
 * notification, and stop() ends location updates before stopping the service.
 */
package com.dorbefen.locationmanager.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;

import com.dorbefen.locationmanager.core.ForegroundNotification;
import com.dorbefen.locationmanager.location.TSLocationManager;
import com.google.android.gms.location.LocationResult;

/** The foreground service that keeps location tracking alive while enabled. */
public class TrackingService extends Service {
    public static final int NOTIFICATION_ID = 9942585;

    public static void start(Context context) {
        context.startForegroundService(new Intent(context, TrackingService.class));
    }

    /** Ends location updates and the service. */
    public static void stop(Context context) {
        TSLocationManager.getInstance(context).stopTracking();
        context.stopService(new Intent(context, TrackingService.class));
    }

    /** A batch of fixes from the fused provider (ArgumentRunner 24), oldest first. */
    public static void deliverLocations(TSLocationManager manager, LocationResult result) {
        // Each fix goes to the manager in list order, so a batch is seen as separate fixes.
        for (Location location : result.locations) {
            manager.onTrackingLocation(location);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called on every start, since startForegroundService requires a prompt startForeground;
        // START_STICKY asks the system to recreate the service after it is killed.
        startForeground(NOTIFICATION_ID, ForegroundNotification.build(this));
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service cannot be bound.
        return null;
    }
}
