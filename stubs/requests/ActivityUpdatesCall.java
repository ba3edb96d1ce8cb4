package requests;

import android.app.PendingIntent;

import apicalls.RemoteCall;
import app.location.ActivityServiceClient;
import tasks.TaskSource;

/**
 * Stand-in for the Play services remote call that requests activity updates for a PendingIntent.
 */
public final class ActivityUpdatesCall implements RemoteCall {
    private final long intervalMillis;
    private final PendingIntent pendingIntent;

    public ActivityUpdatesCall(long intervalMillis, PendingIntent pendingIntent) {
        this.intervalMillis = intervalMillis;
        this.pendingIntent = pendingIntent;
    }

    @Override
    public void accept(Object client, Object source) {
        ((ActivityServiceClient) client).service.requestActivityUpdates(intervalMillis, pendingIntent, (TaskSource) source);
    }
}
