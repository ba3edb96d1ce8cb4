package app.location;

import android.app.PendingIntent;

import java.util.List;

/**
 * Stand-in code for Play services' geofence removal request: by ids, or, when the ids are null, by
 * PendingIntent.
 */
public final class GeofenceRemoval
{
    public final List<String> ids;
    public final PendingIntent pendingIntent;
    public final String tag;

    public GeofenceRemoval(final List<String> ids, final PendingIntent pendingIntent, final String tag) {
        this.ids = ids;
        this.pendingIntent = pendingIntent;
        this.tag = tag;
    }
}
