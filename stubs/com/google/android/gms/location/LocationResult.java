package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import parcelables.AbstractParcelable;

/**
 * Stand-in for Play services' LocationResult: a batch of fixes, oldest first ({@code locations}), as sent
 * in the extra EXTRA of a location update intent.
 */
public final class LocationResult extends AbstractParcelable {
    public static final String EXTRA = "com.google.android.gms.location.LocationResult";
    public final List<Location> locations;

    public LocationResult(List<Location> locations) {
        this.locations = locations;
    }

    public Location getLastLocation() {
        return locations.isEmpty() ? null : locations.get(locations.size() - 1);
    }

    public static boolean hasResult(Intent intent) {
        return intent != null && intent.hasExtra(EXTRA);
    }

    public static LocationResult extractResult(Intent intent) {
        return hasResult(intent) ? intent.getParcelableExtra(EXTRA) : null;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Writes a bare typed list, where Play services' LocationResult uses its SafeParcel
        // field-header format.
        parcel.writeTypedList(locations);
    }

    public static final Parcelable.Creator<LocationResult> CREATOR = new Parcelable.Creator<LocationResult>() {
        @Override
        public LocationResult createFromParcel(Parcel in) {
            return new LocationResult(in.createTypedArrayList(Location.CREATOR));
        }

        @Override
        public LocationResult[] newArray(int size) {
            return new LocationResult[size];
        }
    };
}
