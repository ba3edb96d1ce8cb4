/*
 * Remote call that removes a registration tied to a PendingIntent, with type choosing the target.
 * Type 0 sends the intent to the activity service as one-way transaction 6 and completes the task
 * at once with null. Any other type asks a LocationServiceClient to remove geofences for that
 * intent.
 */
package app.location;

import android.app.PendingIntent;
import android.os.Parcel;

import apicalls.RemoteCall;
import binder.BaseProxy;
import checks.Preconditions;
import tasks.TaskSource;

public final class PendingIntentRemoveOp implements RemoteCall
{
    public final int type;
    public final PendingIntent pendingIntent;

    public PendingIntentRemoveOp(final int type, final PendingIntent pendingIntent) {
        this.type = type;
        this.pendingIntent = pendingIntent;
    }

    @Override
    public final void accept(final Object apiClient, final Object source) {
        final TaskSource completionSource = (TaskSource)source;
        switch (this.type) {
            default: {
                final LocationServiceClient client = (LocationServiceClient)apiClient;
                final PendingIntent pendingIntent = this.pendingIntent;
                Preconditions.requireNotNull(pendingIntent, "PendingIntent can not be null.");
                // Only the intent identifies the geofences; the task source is passed on rather
                // than completed here.
                client.removeGeofences(new GeofenceRemoval(null, pendingIntent, ""), completionSource);
                return;
            }
            case 0: {
                final ActivityServiceClient client = (ActivityServiceClient)apiClient;
                final PendingIntent pendingIntent = this.pendingIntent;
                Preconditions.checkNotNull(pendingIntent);
                final BaseProxy proxy = (LocationManagerProxy)client.getService();
                final Parcel data = proxy.obtainData();
                ParcelUtil.writeParcelable(data, pendingIntent);
                proxy.transactOneway(data, 6);
                // The task succeeds as soon as the one-way call is sent, without waiting for any
                // reply from the service.
                completionSource.setResult(null);
                return;
            }
        }
    }
}
