package listeners;

import android.location.Location;
import android.location.LocationListener;

import locationengine.LocationCallback;

import results.LocationResults;

/** Stand-in for MapLibre's location listener: hands each platform location to the engine callback. */
public class LocationCallbackListener implements LocationListener {
    public final LocationCallback callback;

    public LocationCallbackListener(LocationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onLocationChanged(Location location) {
        callback.onSuccess(LocationResults.fromLocation(location));
    }
}
