package locationapi;

import android.os.Parcel;
import android.os.Parcelable;

import parcelables.AbstractParcelable;

/**
 * Stand-in for Play services' LastLocationRequest: the oldest fix that may be answered.
 */
public final class LastLocationRequest extends AbstractParcelable {
    public final long maxUpdateAgeMillis;
    public final int granularity;
    public final boolean bypass;

    /**
     * The impersonation argument is dropped, and createFromParcel restores it as null, whereas
     * Play services keeps it.
     */
    public LastLocationRequest(long maxUpdateAgeMillis, int granularity, boolean bypass, Object impersonation) {
        this.maxUpdateAgeMillis = maxUpdateAgeMillis;
        this.granularity = granularity;
        this.bypass = bypass;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(maxUpdateAgeMillis);
        parcel.writeInt(granularity);
        parcel.writeInt(bypass ? 1 : 0);
    }

    public static final Parcelable.Creator<LastLocationRequest> CREATOR = new Parcelable.Creator<LastLocationRequest>() {
        @Override
        public LastLocationRequest createFromParcel(Parcel in) {
            return new LastLocationRequest(in.readLong(), in.readInt(), in.readInt() != 0, null);
        }

        @Override
        public LastLocationRequest[] newArray(int size) {
            return new LastLocationRequest[size];
        }
    };
}
