/*
 * Fans one location out to every consumer: a locationUpdate on TSEventBus, a location event
 * through EventManager, a MotionChangeEvent on the greenrobot EventBus for motionchange fixes, and
 * LocationTriggerDispatcher when persist is set. The shorter overloads default to a tracking
 * location that is persisted.
 */
package com.dorbefen.locationmanager.location;

import android.content.Context;
import android.location.Location;

import com.dorbefen.locationmanager.config.TSConfig;
import com.dorbefen.locationmanager.event.EventManager;
import com.dorbefen.locationmanager.event.LocationEvent;
import com.dorbefen.locationmanager.event.LocationUpdate;
import com.dorbefen.locationmanager.event.MotionChangeEvent;
import com.dorbefen.locationmanager.core.LocationTriggerDispatcher;
import com.dorbefen.locationmanager.logger.TSLog;
import com.dorbefen.locationmanager.logger.TSMediaPlayer;
import com.dorbefen.locationmanager.util.TSEventBus;

import org.greenrobot.eventbus.EventBus;

import org.json.JSONException;

public final class SlcLocationProcessor {

    /**
     * Static methods only; the private constructor blocks instantiation.
     */
    private SlcLocationProcessor() {

    }

    public static void process(Context context, Location location) {
        process(context, location, TSLocation.TYPE_TRACKING, true);
    }
    public static void process(Context context, Location location, int locationType) {
        process(context, location, locationType, true);
    }
    public static void process(Context context, Location location, int locationType, boolean persist) {
        // A null location produces no events at all.
        if (location == null) return;

        // A JSONException anywhere in this block skips the remaining steps; since locationUpdate
        // goes out first, it is the only event already sent.
        try {
            TSConfig config = TSConfig.getInstance(context);
            // Always emit the locationUpdate event
            TSEventBus.get().emit("locationUpdate", new LocationUpdate(location, config.getIsMoving()));

            TSLocation tsLocation = new TSLocation(context, locationType, location);
            LocationEvent event = LocationEvent.buildWithTSLocation(tsLocation);

            // locationType 0 is a motionchange location
            if (locationType == TSLocation.TYPE_MOTIONCHANGE) {
                // isMoving is read from config again and decides which debug sound plays and what
                // the log reports.
                boolean isMoving = TSConfig.getInstance(context).getIsMoving();
                // Age in milliseconds between now and the fix time, used only in the log; e.g. a
                // fix stamped 2500 ms ago prints as 2500ms old.
                long age = System.currentTimeMillis() - location.getTime();
                TSLog.logger.info(
                        TSLog.header("motionchange LocationResult (" + age + "ms old)") +
                        TSLog.boxRow("📍 " + location + ", time: " + location.getTime())
                );
                TSLog.logger.info(TSLog.notice("Acquired motionchange position, isMoving: " + isMoving));
                if (isMoving) {
                    TSMediaPlayer.getInstance().debug(context, "tslocationmanager_chime_short_chord_up");
                } else {
                    TSMediaPlayer.getInstance().debug(context, "tslocationmanager_marimba_drop");
                }
                EventManager.getInstance(context).emit("location", event);
                // Only motionchange fixes reach the greenrobot bus, after EventManager has emitted
                // the same event.
                EventBus.getDefault().post(new MotionChangeEvent(event));
                if (persist) {
                    LocationTriggerDispatcher.getInstance(context).handleLocation(tsLocation, true);
                }
            } else {
                // Tracking and any other non-motionchange type share this path: a different debug
                // sound, the location event, and optional persistence.
                TSMediaPlayer.getInstance().debug(context, "tslocationmanager_ooooiii3_full_vol");
                EventManager.getInstance(context).emit("location", event);
                if (persist) {
                    LocationTriggerDispatcher.getInstance(context).handleLocation(tsLocation, true);
                }
            }
        } catch (JSONException e) {
            TSLog.logger.error(TSLog.error("SlcLocationProcessor JSONException: " + e.getMessage()));
        }
    }

}
