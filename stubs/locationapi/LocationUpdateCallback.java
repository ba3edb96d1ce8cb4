package locationapi;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationResult;

/**
 * Stand-in for Play services' LocationCallback.
 */
public abstract class LocationUpdateCallback {
    public abstract void onLocationResult(LocationResult result);

    public void onLocationAvailability(LocationAvailability availability) {
    }
}
