/*
 * Handles the broadcasts the SLC provider registers for. A geofence event is checked first and
 * handled on its own. Otherwise each location in the LocationResult is logged, run through
 * SlcLocationProvider.evaluateLocation and, if accepted, passed to SlcLocationProcessor. On exit
 * from the moving geofence the triggering location is processed and the geofence restarted around
 * it; on exit from the stationary one a SingleLocationJob is queued.
 */
package com.dorbefen.locationmanager.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import androidx.work.Data;

import com.google.android.gms.location.LocationResult;
import com.dorbefen.locationmanager.config.TSConfig;
import com.dorbefen.locationmanager.logger.TSLog;
import com.dorbefen.locationmanager.logger.TSMediaPlayer;
import com.dorbefen.locationmanager.workers.SingleLocationJob;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.location.GeofenceTriggerEntry;

import services.GeofenceTransitionEvent;
import services.GeofencingTriggerItem;

import workutil.WorkHelpers;

/**
 * PendingIntent BroadcastReceiver for SLC location updates and geofence events.
 *
 *   - LocationResult → filter and process
 *   - Geofence EXIT events for moving/stationary geofences → transition detection
 */
public class SlcLocationReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Geofence intents return after handling, so they never reach the LocationResult path
        // below.
        GeofenceTransitionEvent geofenceEvent = GeofenceTransitionEvent.fromIntent(intent);
        if (geofenceEvent != null)
        {
            handleGeofenceEvent(context, geofenceEvent);
            return;
        }

        // A broadcast with neither a geofence event nor a location result is ignored.
        if (!LocationResult.hasResult(intent)) return;
        LocationResult result = LocationResult.extractResult(intent);
        if (result == null) return;

        SlcLocationProvider provider = SlcLocationProvider.getInstance(context);

        // Every location in the batch is evaluated and processed in order; a rejected one is
        // skipped without stopping the loop.
        for (Location location : result.locations)
        {
            if (location == null) continue;

            long ageMs = System.currentTimeMillis() - location.getTime();
            long ageS = ageMs / 1000;
            TSLog.logger.debug("\n  \uD83D\uDCCD SLC Location[" + location.getProvider() + " "
                    + location.getLatitude() + "," + location.getLongitude()
                    + ", acy: " + location.getAccuracy() + "m, age: " + ageS + "s]");

            if (!provider.evaluateLocation(location)) continue;
            SlcLocationProcessor.process(context, location);
        }
    }

    public final void handleGeofenceEvent(Context context, GeofenceTransitionEvent event)
    {
        // Any code other than -1 is treated as an error, and the event is dropped.
        if (event.errorCode != -1)
        {
            TSLog.logger.warn(TSLog.warn("SLC geofence error: " + event.errorCode));
            return;
        }

        // 2 = exit transition
        if (event.transition != 2)
        {
            return;
        }

        List<GeofencingTriggerItem> geofences = event.triggeringGeofences;
        // One event can set both flags; the moving exit then wins because the branches below are
        // if/else.
        boolean movedGeofenceExit = false;
        boolean stationaryGeofenceExit = false;
        if (geofences != null)
        {
            for (GeofencingTriggerItem geofence : geofences)
            {
                // Each entry is cast to GeofenceTriggerEntry to read its identifier.
                String id = ((GeofenceTriggerEntry) geofence).identifier;
                if ("tslocationmanager:slc:stationary".equals(id))
                {
                    stationaryGeofenceExit = true;
                }
                if ("tslocationmanager:slc:moving".equals(id))
                {
                    movedGeofenceExit = true;
                }
            }
        }

        Location triggeringLocation = event.triggeringLocation;

        if (movedGeofenceExit)
        {
            TSLog.logger.debug("\n  \uD83C\uDF88 SLC moving geofence EXIT" +
                (triggeringLocation != null ? " @ " + triggeringLocation.getLatitude() + "," + triggeringLocation.getLongitude() : ""));

            TSConfig config = TSConfig.getInstance(context);
            if (!config.getIsMoving())
            {
                // No longer moving: drop this stale event.
                TSLog.logger.debug(TSLog.warn("SLC moving geofence EXIT ignored — stale (isMoving=false)"));
                return;
            }

            // Without a triggering location, or with the provider stopped, the exit is only logged
            // and nothing else happens.
            if (triggeringLocation != null)
            {
                SlcLocationProvider provider = SlcLocationProvider.getInstance(context);
                if (provider.isRunning())
                {
                    if (provider.evaluateLocation(triggeringLocation))
                    {
                        SlcLocationProcessor.process(context, triggeringLocation);
                    }
                    // Called whether or not the filter accepted the location, always with the
                    // triggering location.
                    provider.startMovingGeofence(triggeringLocation);
                }
            }
        }
        else if (stationaryGeofenceExit)
        {
            // A stationary exit does not check isMoving; it plays a debug sound, logs the location
            // (printed as null if absent) and queues a single-location job with isMoving and
            // persist both true.
            TSMediaPlayer.getInstance().debug(context, "tslocationmanager_zap_fast");
            TSLog.logger.info(TSLog.header("Stationary geofence EXIT") + TSLog.boxRow("📍 "+ triggeringLocation));
            Map<String, Object> extras = new LinkedHashMap<>();
            extras.put("isMoving", Boolean.TRUE);
            extras.put("persist", Boolean.TRUE);
            Data jobData = new Data(extras);
            WorkHelpers.validate(jobData);

            SingleLocationJob.enqueue(context, 1, jobData);
        }
    }
}
