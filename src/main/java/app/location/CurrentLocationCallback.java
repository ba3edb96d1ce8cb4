/*
 * Completes a pending current-location task from the first location result it receives, then
 * unregisters itself from the location service client so no more updates reach it.
 */
package app.location;

import android.location.Location;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.android.gms.location.LocationResult;

import apicalls.ListenerKey;
import locationapi.LocationUpdateCallback;
import tasks.TaskSource;

public final class CurrentLocationCallback extends LocationUpdateCallback
{
    public final LocationServiceClient callback;
    public final TaskSource completionSource;

    public CurrentLocationCallback(final LocationServiceClient callback, final TaskSource completionSource) {
        this.completionSource = completionSource;
        this.callback = callback;
    }

    @Override
    public final void onLocationResult(final LocationResult locationResult) {
        final Location location = locationResult.getLastLocation();
        // trySetResult lets a second completion of the same task be ignored instead of throwing;
        // the result is set before removal, so the caller still gets the location if removal
        // throws.
        this.completionSource.task.trySetResult(location);
        try {
            final LocationServiceClient callback = this.callback;
            if (TextUtils.isEmpty("GetCurrentLocation")) {
                throw new IllegalArgumentException("Listener type must not be empty");
            }
            // The key pairs this callback with the listener type it was registered under; the new
            // TaskSource's outcome is not observed, and a RemoteException from removal is
            // swallowed.
            callback.removeListener(new ListenerKey(this, "GetCurrentLocation"), false, new TaskSource());
        }
        catch (RemoteException ex) {}
    }
}
