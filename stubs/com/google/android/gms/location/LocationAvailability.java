package com.google.android.gms.location;

import android.os.Parcel;
import android.os.Parcelable;

import parcelables.AbstractParcelable;

/**
 * Stand-in for Play services' LocationAvailability; no member of it is read.
 */
public final class LocationAvailability extends AbstractParcelable {
    /**
     * Parcels nothing, while Play services' class carries isLocationAvailable() state.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
    }

    public static final Parcelable.Creator<LocationAvailability> CREATOR = new Parcelable.Creator<LocationAvailability>() {
        @Override
        public LocationAvailability createFromParcel(Parcel in) {
            return new LocationAvailability();
        }

        @Override
        public LocationAvailability[] newArray(int size) {
            return new LocationAvailability[size];
        }
    };
}
