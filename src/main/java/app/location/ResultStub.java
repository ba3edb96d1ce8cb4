/*
 * Binder stub that completes a TaskSource from one of three callback interfaces, with type fixing
 * both the descriptor and the parsing. Type 0 reads a SettingsResult and completes with a
 * SettingsResponse. Type 1 reads a geofencer status code and completes with no value. Type 2, or
 * any other type, reads a Status and a Location and completes with that location. Unknown
 * transaction codes return false and leave the task untouched.
 */
package app.location;

import android.app.PendingIntent;
import android.location.Location;
import android.os.Parcel;

import com.google.android.gms.common.api.Status;

import binder.BaseStub;
import locationapi.SettingsResponse;
import locationapi.SettingsResult;
import results.TaskResults;
import tasks.TaskSource;

public final class ResultStub extends BaseStub
{
    public final TaskSource completionSource;
    public final int type;

    public ResultStub(final int type, final TaskSource completionSource) {
        super(interfaceName(type), 2);
        this.type = type;
        this.completionSource = completionSource;
    }

    /**
     * Static because the descriptor must be passed to super before the fields are set; every type
     * other than 1 and 2 gets the settings descriptor.
     */
    private static String interfaceName(final int type) {
        switch (type) {
            case 2: {
                return "com.google.android.gms.location.internal.ILocationStatusCallback";
            }
            case 1: {
                return "com.google.android.gms.location.internal.IGeofencerCallbacks";
            }
            default: {
                return "com.google.android.gms.location.internal.ISettingsCallbacks";
            }
        }
    }

    @Override
    public final boolean dispatchTransaction(final Parcel parcel, final int code) {
        switch (this.type) {
            case 0: {
                boolean handled = true;
                if (code == 1) {
                    final SettingsResult settingsResult = (SettingsResult)ParcelUtil.readParcelable(parcel, SettingsResult.CREATOR);
                    ParcelUtil.checkEnd(parcel);
                    // The task takes its status from the settings result, and the response object
                    // wraps the whole result.
                    TaskResults.complete(settingsResult.status, new SettingsResponse(settingsResult), this.completionSource);
                }
                else {
                    handled = false;
                }
                return handled;
            }
            case 1: {
                // Codes 1 to 3 read a status int and then consume the rest of the payload unused.
                // A status of 0 or in 1000 to 1005 is kept and any other value becomes 13: 1003
                // stays 1003, while 7 or 1006 becomes 13.
                final int fallbackCode = 13;
                final TaskSource completionSource = this.completionSource;
                boolean handled = true;
                if (code != 1) {
                    if (code != 2) {
                        if (code != 3) {
                            handled = false;
                        }
                        else {
                            final int statusCode = parcel.readInt();
                            // Read only so the parcel is consumed before checkEnd; the
                            // PendingIntent is discarded.
                            ParcelUtil.readParcelable(parcel, PendingIntent.CREATOR);
                            ParcelUtil.checkEnd(parcel);
                            TaskResults.complete(new Status(statusCode == 0 || statusCode >= 1000 && statusCode < 1006 ? statusCode : fallbackCode,
                                    null, null, null), null, completionSource);
                        }
                    }
                    else {
                        final int statusCode = parcel.readInt();
                        parcel.createStringArray();
                        ParcelUtil.checkEnd(parcel);
                        TaskResults.complete(new Status(statusCode == 0 || statusCode >= 1000 && statusCode < 1006 ? statusCode : fallbackCode,
                                null, null, null), null, completionSource);
                    }
                }
                else {
                    final int statusCode = parcel.readInt();
                    parcel.createStringArray();
                    ParcelUtil.checkEnd(parcel);
                    TaskResults.complete(new Status(statusCode == 0 || statusCode >= 1000 && statusCode < 1006 ? statusCode : fallbackCode,
                            null, null, null), null, completionSource);
                }
                return handled;
            }
            default: {
                boolean handled = true;
                if (code == 1) {
                    // Status precedes Location in the parcel, so the reads must keep this order.
                    final Status status = (Status)ParcelUtil.readParcelable(parcel, Status.CREATOR);
                    final Location location = (Location)ParcelUtil.readParcelable(parcel, Location.CREATOR);
                    ParcelUtil.checkEnd(parcel);
                    TaskResults.complete(status, location, this.completionSource);
                }
                else {
                    handled = false;
                }
                return handled;
            }
        }
    }
}
