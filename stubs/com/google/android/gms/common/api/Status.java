package com.google.android.gms.common.api;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import parcelables.AbstractParcelable;

/**
 * Stand-in for Play services' Status: a code (0 or less is success), a message and a resolution.
 */
public final class Status extends AbstractParcelable {
    public final int code;
    public final String message;
    public final PendingIntent pendingIntent;

    /**
     * The connectionResult argument is dropped here, while Play services' Status keeps it and
     * returns it from getConnectionResult().
     */
    public Status(int code, String message, PendingIntent pendingIntent, Object connectionResult) {
        this.code = code;
        this.message = message;
        this.pendingIntent = pendingIntent;
    }

    public boolean isSuccess() {
        return code <= 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(code);
        parcel.writeString(message);
        PendingIntent.writePendingIntentOrNullToParcel(pendingIntent, parcel);
    }

    public static final Parcelable.Creator<Status> CREATOR = new Parcelable.Creator<Status>() {
        @Override
        public Status createFromParcel(Parcel in) {
            return new Status(in.readInt(), in.readString(), PendingIntent.readPendingIntentOrNullFromParcel(in), null);
        }

        @Override
        public Status[] newArray(int size) {
            return new Status[size];
        }
    };
}
