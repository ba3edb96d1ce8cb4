package services;

import android.content.Intent;
import android.location.Location;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Play services' GeofencingEvent: read back from the intent that the device sends on a
 * geofence transition (1 enter, 2 exit, 4 dwell), with the extras named here.
 */
public final class GeofenceTransitionEvent {
    public static final String TRANSITION = "services.geofencing.transition";
    public static final String GEOFENCES = "services.geofencing.geofences";
    public static final String LOCATION = "services.geofencing.location";

    /** -1: no error (the device here reports none). */
    public int errorCode = -1;
    public int transition;
    public List<GeofencingTriggerItem> triggeringGeofences;
    public Location triggeringLocation;

    /** Null when the intent is not a geofencing event. */
    public static GeofenceTransitionEvent fromIntent(Intent intent) {
        if (intent == null || !intent.hasExtra(TRANSITION)) {
            return null;
        }
        final GeofenceTransitionEvent event = new GeofenceTransitionEvent();
        // Taken as sent; Play services turns any value but 1, 2 or 4 into -1.
        event.transition = intent.getIntExtra(TRANSITION, -1);
        final ArrayList<Parcelable> geofences = intent.getParcelableArrayListExtra(GEOFENCES);
        event.triggeringGeofences = geofences == null ? null : new ArrayList<>((List) geofences);
        event.triggeringLocation = intent.getParcelableExtra(LOCATION);
        return event;
    }
}
