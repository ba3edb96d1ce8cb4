package services;

import android.content.Context;

import app.location.LocationClient;

/**
 * Stand-in for Play services' LocationServices: gives the location client.
 */
public final class GeofenceMonitorProvider {
    private GeofenceMonitorProvider() {
    }

    public static LocationClient getClient(Context context) {
        return new LocationClient(context, null, LocationClient.LOCATION_API, null, null);
    }
}
