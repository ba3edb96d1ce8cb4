package requests;

import android.app.PendingIntent;

import com.google.android.gms.location.LocationRequest;

import apicalls.RemoteCall;
import app.location.LocationServiceClient;
import tasks.TaskSource;

/**
 * Stand-in for the Play services remote call that requests location updates for a PendingIntent.
 */
public final class UpdateRequestCall implements RemoteCall {
    private final PendingIntent pendingIntent;
    private final LocationRequest request;

    public UpdateRequestCall(PendingIntent pendingIntent, LocationRequest request) {
        this.pendingIntent = pendingIntent;
        this.request = request;
    }

    @Override
    public void accept(Object client, Object source) {
        ((LocationServiceClient) client).requestLocationUpdates(request, pendingIntent, (TaskSource) source);
    }
}
