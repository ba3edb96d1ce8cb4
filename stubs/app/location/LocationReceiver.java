package app.location;

import android.app.PendingIntent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import parcelables.AbstractParcelable;

/**
 * Stand-in code for Play services' location receiver parcel: where the service answers, by type a
 * listener binder, a callback binder (type 4, a location status callback) or a PendingIntent (type 3).
 */
public final class LocationReceiver extends AbstractParcelable
{
    public final int type;
    public final IBinder listener;
    public final IBinder callback;
    public final PendingIntent pendingIntent;
    public final String tag;

    public LocationReceiver(final int type, final IBinder listener, final IBinder callback, final PendingIntent pendingIntent, final String tag) {
        this.type = type;
        this.listener = listener;
        this.callback = callback;
        this.pendingIntent = pendingIntent;
        this.tag = tag;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        parcel.writeInt(type);
        parcel.writeStrongBinder(listener);
        parcel.writeStrongBinder(callback);
        PendingIntent.writePendingIntentOrNullToParcel(pendingIntent, parcel);
        parcel.writeString(tag);
    }

    public static final Parcelable.Creator<LocationReceiver> CREATOR = new Parcelable.Creator<LocationReceiver>() {
        @Override
        public LocationReceiver createFromParcel(final Parcel in) {
            return new LocationReceiver(in.readInt(), in.readStrongBinder(), in.readStrongBinder(), PendingIntent.readPendingIntentOrNullFromParcel(in), in.readString());
        }

        @Override
        public LocationReceiver[] newArray(final int size) {
            return new LocationReceiver[size];
        }
    };
}
