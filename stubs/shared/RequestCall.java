package shared;

import android.app.PendingIntent;

import apicalls.RemoteCall;
import app.location.LocationServiceClient;
import com.google.android.gms.location.GeofencingRequest;
import tasks.TaskSource;

/**
 * Stand-in for the Play services remote call that adds geofences for a PendingIntent.
 */
public final class RequestCall implements RemoteCall {
    private final GeofencingRequest request;
    private final PendingIntent pendingIntent;

    public RequestCall(GeofencingRequest request, PendingIntent pendingIntent, int kind) {
        this.request = request;
        this.pendingIntent = pendingIntent;
    }

    @Override
    public void accept(Object client, Object source) {
        ((LocationServiceClient) client).addGeofences(request, pendingIntent, (TaskSource) source);
    }
}
