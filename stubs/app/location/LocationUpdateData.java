package app.location;

import android.app.PendingIntent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import parcelables.AbstractParcelable;

/**
 * Stand-in code for Play services' location update parcel of older services: op 2 removes the
 * updates of the PendingIntent, and the result callback (an IFusedLocationProviderCallback) gets the
 * status.
 */
public final class LocationUpdateData extends AbstractParcelable
{
    public final int op;
    public final Object request;
    public final IBinder listener;
    public final IBinder callback;
    public final PendingIntent pendingIntent;
    public final IBinder resultCallback;
    public final String tag;

    public LocationUpdateData(final int op, final Object request, final IBinder listener, final IBinder callback, final PendingIntent pendingIntent, final IBinder resultCallback, final String tag) {
        this.op = op;
        this.request = request;
        this.listener = listener;
        this.callback = callback;
        this.pendingIntent = pendingIntent;
        this.resultCallback = resultCallback;
        this.tag = tag;
    }

    /**
     * Fields go in plain order here, without the field-id headers of Play services' SafeParcel
     * format, so only this stub's CREATOR can read them back.
     */
    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        parcel.writeInt(op);
        parcel.writeValue(request);
        parcel.writeStrongBinder(listener);
        parcel.writeStrongBinder(callback);
        PendingIntent.writePendingIntentOrNullToParcel(pendingIntent, parcel);
        parcel.writeStrongBinder(resultCallback);
        parcel.writeString(tag);
    }

    public static final Parcelable.Creator<LocationUpdateData> CREATOR = new Parcelable.Creator<LocationUpdateData>() {
        @Override
        public LocationUpdateData createFromParcel(final Parcel in) {
            return new LocationUpdateData(in.readInt(), in.readValue(LocationUpdateData.class.getClassLoader()), in.readStrongBinder(), in.readStrongBinder(),
                    PendingIntent.readPendingIntentOrNullFromParcel(in), in.readStrongBinder(), in.readString());
        }

        @Override
        public LocationUpdateData[] newArray(final int size) {
            return new LocationUpdateData[size];
        }
    };
}
