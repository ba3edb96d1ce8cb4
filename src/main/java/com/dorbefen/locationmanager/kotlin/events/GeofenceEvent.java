package com.dorbefen.locationmanager.kotlin.events;

import com.dorbefen.locationmanager.util.Util;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This event is fired from [BackgroundGeolocation.onGeofence] when a geofence transition occurs.
 */
public final class GeofenceEvent {

    private final com.dorbefen.locationmanager.event.GeofenceEvent event;

    public GeofenceEvent(com.dorbefen.locationmanager.event.GeofenceEvent event) {
        this.event = event;
    }

    /**
     * The identifier of the [Geofence] monitored
     */
    public final String getIdentifier() {
        // Every geofence getter calls getGeofence() on each access and assumes it is non-null.
        return event.getGeofence().getIdentifier();
    }

    /**
     * The `radius` of the [Geofence] monitored.
     */
    public final float getRadius() {
        // The radius is a float while latitude and longitude are doubles.
        return event.getGeofence().getRadius();
    }

    /**
     * The latitude of the center of the [Geofence] monitored
     */
    public final double getLatitude() {
        return event.getGeofence().getLatitude();
    }

    /**
     * The longitude of the center of the [Geofence] monitored
     */
    public final double getLongitude() {
        return event.getGeofence().getLongitude();
    }

    /**
     * The `extras` of the [Geofence] monitored.
     */
    public final Map<String, Object> getExtras() throws JSONException {
        // The extras map is rebuilt on every call; null extras give null, not an empty map, and
        // bad JSON throws JSONException.
        JSONObject jsonExtras = event.getGeofence().getExtras();
        return (jsonExtras != null) ? Util.toMap(jsonExtras) : null;
    }

    /**
     * The action of the geofence transition.
     */
    public final String getAction() {
        return event.getAction();
    }

    /**
     * Location at time transition occurred
     */
    public final LocationEvent getLocation() {
        // A new LocationEvent wrapper is made on each call, so two calls return distinct objects.
        return new LocationEvent(event.getLocationEvent());
    }

    /**
     * Returns a JSONObject representation of this GeofenceEvent.
     */
    public final JSONObject toJson() {
        return event.toJson();
    }

    /**
     * Returns a Map representation of this GeofenceEvent.
     */
    public final Map<String, Object> toMap() {
        return event.toMap();
    }
}
