package locationapi;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;

import parcelables.AbstractParcelable;

/**
 * Stand-in for Play services' LocationSettingsResult.
 */
public final class SettingsResult extends AbstractParcelable {
    /**
     * Holds only the status, while Play services' LocationSettingsResult also carries the location
     * settings states.
     */
    public final Status status;

    public SettingsResult(Status status) {
        this.status = status;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        status.writeToParcel(parcel, flags);
    }

    public static final Parcelable.Creator<SettingsResult> CREATOR = new Parcelable.Creator<SettingsResult>() {
        @Override
        public SettingsResult createFromParcel(Parcel in) {
            return new SettingsResult(Status.CREATOR.createFromParcel(in));
        }

        @Override
        public SettingsResult[] newArray(int size) {
            return new SettingsResult[size];
        }
    };
}
