/*
 * Remote call keyed on a PendingIntent whose type picks one of two service requests. Type 0 sends
 * the intent with a StatusCallbackBinder to the activity service as one-way transaction 73. Any
 * other type talks to a LocationServiceClient. If the service advertises
 * location_updates_with_callback at version 1 or higher, it sends a LocationReceiver plus a
 * StatusCallback as transaction 89. Otherwise it sends a LocationUpdateData carrying a
 * FusedLocationCallbackStub as transaction 59. In each branch the TaskSource travels inside the
 * callback object sent along, not completed here.
 */
package app.location;

import android.app.PendingIntent;
import android.os.Parcel;

import actions.SwitchAction;
import apicalls.RemoteCall;
import apicalls.StatusCallbackBinder;
import binder.BaseProxy;
import features.Feature;
import tasks.TaskSource;

public final class PendingIntentRequestOp implements RemoteCall
{
    public final int type;
    public final PendingIntent pendingIntent;

    public PendingIntentRequestOp(final int type, final PendingIntent pendingIntent) {
        this.type = type;
        this.pendingIntent = pendingIntent;
    }

    @Override
    public final void accept(final Object apiClient, final Object source) {
        final TaskSource completionSource = (TaskSource)source;
        switch (this.type) {
            default: {
                final LocationServiceClient client = (LocationServiceClient)apiClient;
                final Feature[] features = client.getAvailableFeatures();
                final PendingIntent pendingIntent = this.pendingIntent;
                if (features != null) {
                    for (int i = 0; i < features.length; ++i) {
                        final Feature feature = features[i];
                        if ("location_updates_with_callback".equals(feature.name)) {
                            // The first entry with the matching name decides: a version below 1
                            // breaks out of the search and takes the fallback without checking
                            // later entries.
                            final Feature callbackFeature = feature;
                            if (callbackFeature != null && callbackFeature.version() >= 1L) {
                                final BaseProxy proxy = (LocationManagerProxy)client.getService();
                                // The receiver wraps only the PendingIntent; the StatusCallback's
                                // value is null, so a successful status completes the task with
                                // null.
                                final LocationReceiver receiver = new LocationReceiver(3, null, null, pendingIntent, null);
                                final StatusCallback statusCallback = new StatusCallback(null, completionSource);
                                final Parcel data = proxy.obtainData();
                                ParcelUtil.writeParcelable(data, receiver);
                                data.writeStrongBinder(statusCallback);
                                proxy.transactOneway(data, 89);
                                return;
                            }
                            break;
                        }
                    }
                }
                // Reached when features are null, the name is absent or its version is too low.
                final BaseProxy proxy = (LocationManagerProxy)client.getService();
                // This constructor sets type 1, so with a null payload onResult completes the task
                // with null on a successful status.
                final FusedLocationCallbackStub callbackStub = new FusedLocationCallbackStub(null, completionSource);
                final LocationUpdateData updateData = new LocationUpdateData(2, null, null, null, pendingIntent, callbackStub, null);
                final Parcel data = proxy.obtainData();
                ParcelUtil.writeParcelable(data, updateData);
                proxy.transactOneway(data, 59);
                return;
            }
            case 0: {
                final ActivityServiceClient client = (ActivityServiceClient)apiClient;
                // The task source is wrapped in an action so the status callback binder can
                // complete it when the service replies.
                final SwitchAction action = new SwitchAction(10, completionSource);
                final StatusCallbackBinder callbackBinder = new StatusCallbackBinder(action);
                final BaseProxy proxy = (LocationManagerProxy)client.getService();
                final Parcel data = proxy.obtainData();
                ParcelUtil.writeParcelable(data, this.pendingIntent);
                data.writeStrongBinder(callbackBinder);
                proxy.transactOneway(data, 73);
                return;
            }
        }
    }
}
