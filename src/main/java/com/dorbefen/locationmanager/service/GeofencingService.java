/*
 * Turns platform broadcasts into geofence work. The two PendingIntents built here both point back
 * at this receiver and differ only by data URI, one for transitions and one for location updates
 * asked for while polygons are monitored. onReceive checks for a LocationResult first and hands
 * the newest fix to TSGeofenceManager on the adapter's thread pool; anything else is parsed as a
 * transition and queued on a single worker thread, with goAsync() keeping the broadcast open
 * meanwhile.
 */
package com.dorbefen.locationmanager.service;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;

import app.callback.ArgumentRunner;
import app.callback.TaskRunner;

import com.dorbefen.locationmanager.adapter.BackgroundGeolocation;
import com.dorbefen.locationmanager.config.TSConfig;
import com.dorbefen.locationmanager.event.LocationUpdate;
import com.dorbefen.locationmanager.geofence.GeofencingProcessor;
import com.dorbefen.locationmanager.geofence.TSGeofenceManager;
import com.dorbefen.locationmanager.util.Util;
import com.google.android.gms.location.LocationResult;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import services.GeofenceTransitionEvent;

/**
 * Receives geofence transitions from the platform and hands them to GeofencingProcessor, one at a
 * time in the order they arrive; also receives the fixes asked for while polygons are monitored.
 * A receiver declared in the manifest, so that the platform's PendingIntent broadcasts reach it.
 */
public final class GeofencingService extends BroadcastReceiver {
    private static final ExecutorService transitions = Executors.newSingleThreadExecutor();

    public static PendingIntent getPendingIntent(Context context) {
        return pendingIntent(context, "tslocationmanager://geofence");
    }

    public static PendingIntent getPolygonPendingIntent(Context context) {
        return pendingIntent(context, "tslocationmanager://location/polygon");
    }

    private static PendingIntent pendingIntent(Context context, String uri) {
        Intent intent = new Intent(context, GeofencingService.class).setData(Uri.parse(uri));
        // The flags include FLAG_MUTABLE so the system can add its results to the intent; the
        // request code 0 is shared, and the URI keeps the two intents distinct.
        return PendingIntent.getBroadcast(context, 0, intent, Util.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (LocationResult.hasResult(intent)) {
            // Only the newest fix of a batch is used, tagged with the moving state from config at
            // the moment of receipt.
            Location fix = LocationResult.extractResult(intent).getLastLocation();
            if (fix != null) {
                LocationUpdate update = new LocationUpdate(fix, TSConfig.getInstance(context).getIsMoving());
                BackgroundGeolocation.getThreadPool().execute(new ArgumentRunner(TSGeofenceManager.getInstance(context), 13, update));
            }
            // Returning here keeps a location broadcast from also being parsed as a transition.
            return;
        }
        GeofenceTransitionEvent event = GeofenceTransitionEvent.fromIntent(intent);
        // Intents that are neither a location result nor a transition are dropped without calling
        // goAsync().
        if (event != null) {
            transitions.execute(new TaskRunner(10, new TransitionTask(context.getApplicationContext(), event, goAsync())));
        }
    }

    /** One transition's work (TaskRunner 10); the broadcast finishes when it completes. */
    public static final class TransitionTask {
        public final Context context;
        public final GeofenceTransitionEvent event;
        public final PendingResult pendingResult;

        public TransitionTask(Context context, GeofenceTransitionEvent event, PendingResult pendingResult) {
            this.context = context;
            this.event = event;
            this.pendingResult = pendingResult;
        }

        public void run() {
            // pendingResult is not finished here; it is passed on to the processor wrapped in
            // TaskRunner 3.
            GeofencingProcessor.handleGeofencingEvent(context, event, new TaskRunner(3, pendingResult));
        }
    }
}
