package app.callback;

import com.dorbefen.locationmanager.adapter.callback.TSCallback;
import com.dorbefen.locationmanager.geofence.TSGeofenceManager;
import com.dorbefen.locationmanager.http.TransistorAuthorizationToken;

/**
 * `Runnable` that either reports success to a `TSCallback` or hands the callback to
 * a geofence or authorization-token action; the kind selects which.
 */
public final class CallbackRunner implements Runnable {
    /**
     * The same callback is used by every kind; only the action given to it differs.
     */
    public final TSCallback callback;
    public final int kind;

    public CallbackRunner(TSCallback callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Only kind 0 reports success here; kinds 1 and 2 pass the callback to geofence actions,
        // and any other kind goes to the authorization-token action.
        switch (kind) {
            case 0:
                callback.onSuccess();
                break;
            case 1:
                TSGeofenceManager.reportAdded(callback);
                break;
            case 2:
                TSGeofenceManager.reportRemoved(callback);
                break;
            default:
                TransistorAuthorizationToken.reportDestroyed(callback);
                break;
        }
    }
}
