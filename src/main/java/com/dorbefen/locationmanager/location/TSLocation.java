/*
 * Wraps one Location fix with the context the library stores alongside it, then serializes it to
 * JSON. At construction it takes a snapshot of the motion state and odometer from TSConfig and of
 * the battery from the sticky battery broadcast. Because those are read once, later config changes
 * do not alter a fix that was already built. addGeofencingEvent can be called afterwards to attach
 * a transition, and the public event, sample, extras and geofence fields are read only when toJson
 * runs.
 */
package com.dorbefen.locationmanager.location;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.BatteryManager;

import com.dorbefen.locationmanager.config.TSConfig;
import com.dorbefen.locationmanager.event.GeofenceEvent;
import com.dorbefen.locationmanager.geofence.TSGeofence;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fix as the library records it: the Location with its type, motion state, odometer, battery and,
 * for a geofence location, the transition. Types: 0 motionchange, 1 tracking, 2 last/current, 5 geofence.
 */
public final class TSLocation {
    public static final int TYPE_MOTIONCHANGE = 0;
    public static final int TYPE_TRACKING = 1;
    public static final int TYPE_CURRENT = 2;
    public static final int TYPE_GEOFENCE = 5;

    public final Location location;
    public final int type;
    /**
     * Assigned once per object, so every TSLocation gets its own identifier even when two of them
     * wrap the same Location.
     */
    public final String uuid = UUID.randomUUID().toString();
    public final boolean isMoving;
    public final double odometer;
    public final double odometerError;
    public final float batteryLevel;
    public final boolean isCharging;
    /**
     * The wall-clock time this object was built. toJson compares it with the fix time to produce
     * "age".
     */
    public final long recordedAt = System.currentTimeMillis();
    /**
     * Set to "motionchange" for type 0 and null otherwise; addGeofencingEvent overwrites it with
     * "geofence". toJson omits the key while it is null.
     */
    public String event;
    public boolean sample;
    public JSONObject extras;
    public JSONObject geofence;

    public TSLocation(Context context, int type, Location location) {
        this.type = type;
        this.location = location;
        TSConfig config = TSConfig.getInstance(context);
        this.isMoving = config.getIsMoving();
        this.odometer = config.getOdometer();
        this.odometerError = config.getOdometerError();
        this.event = (type == TYPE_MOTIONCHANGE) ? "motionchange" : null;
        // Registering a null receiver for ACTION_BATTERY_CHANGED returns the sticky broadcast
        // without subscribing, or null if there is none.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = battery != null ? battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) : -1;
        int scale = battery != null ? battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100) : 100;
        // The level is a fraction of the scale, e.g. 45 of 100 gives 0.45. A missing intent or
        // level yields -1 rather than a fraction.
        this.batteryLevel = level < 0 ? -1f : level / (float) scale;
        int plugged = battery != null ? battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) : 0;
        // Any nonzero plug type counts as charging; with no intent the value is 0, which counts as
        // not charging.
        this.isCharging = plugged != 0;
    }

    public int getLocationType() {
        return type;
    }

    public Location getLocation() {
        return location;
    }

    /** Marks this as the location of a geofence transition. */
    public void addGeofencingEvent(int transition, TSGeofence geofence) {
        this.event = "geofence";
        JSONObject json = new JSONObject();
        try {
            json.put("identifier", geofence.getIdentifier());
            json.put("action", GeofenceEvent.actionName(transition));
            json.put("timestamp", iso8601(System.currentTimeMillis()));
            if (geofence.getExtras() != null) json.put("extras", geofence.getExtras());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        this.geofence = json;
    }

    public static String iso8601(long time) {
        // A new formatter on each call, so concurrent callers never share SimpleDateFormat state.
        // The UTC zone matches the literal 'Z' suffix.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // Falls back to recordedAt when there is no Location, which makes "age" 0.
            long time = location != null ? location.getTime() : recordedAt;
            json.put("uuid", uuid);
            json.put("timestamp", iso8601(time));
            json.put("recorded_at", iso8601(recordedAt));
            // Clamped at zero, so a fix stamped later than recordedAt (clock skew) reports 0
            // rather than a negative age. A fix taken 2000 ms before construction gives 2000.
            json.put("age", Math.max(0, recordedAt - time));
            json.put("is_moving", isMoving);
            json.put("odometer", odometer);
            json.put("odometer_error", odometerError);
            if (event != null) json.put("event", event);
            if (sample) json.put("sample", true);
            if (location != null) {
                json.put("mock", location.isMock());
                JSONObject coords = new JSONObject();
                coords.put("latitude", location.getLatitude());
                coords.put("longitude", location.getLongitude());
                // Each optional coordinate is -1 when the Location lacks that value, so consumers
                // must treat -1 as "absent" rather than as a measurement.
                coords.put("accuracy", location.hasAccuracy() ? location.getAccuracy() : -1);
                coords.put("speed", location.hasSpeed() ? location.getSpeed() : -1);
                coords.put("heading", location.hasBearing() ? location.getBearing() : -1);
                coords.put("altitude", location.hasAltitude() ? location.getAltitude() : -1);
                json.put("coords", coords);
            }
            JSONObject battery = new JSONObject();
            battery.put("level", batteryLevel);
            battery.put("is_charging", isCharging);
            json.put("battery", battery);
            JSONObject activity = new JSONObject();
            // The activity is derived only from the snapshot isMoving flag, with a fixed
            // confidence of 100.
            activity.put("type", isMoving ? "unknown" : "still");
            activity.put("confidence", 100);
            json.put("activity", activity);
            if (geofence != null) json.put("geofence", geofence);
            if (extras != null) json.put("extras", extras);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
