package app.location;

import android.content.Context;
import android.os.IInterface;

/**
 * Stand-in code for Play services' activity-recognition service client: served by the same device
 * stand-in as LocationServiceClient, which derives the activity updates from the fixes' speed.
 */
public final class ActivityServiceClient
{
    public final LocationServiceClient service;

    public ActivityServiceClient(final Context context) {
        this.service = LocationServiceClient.of(context);
    }

    public IInterface getService() {
        return this.service.getService();
    }
}
