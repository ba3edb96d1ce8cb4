package app.location;

import android.os.Parcel;
import android.os.Parcelable;

import parcelables.AbstractParcelable;
import services.GeofencingTriggerItem;

/**
 * Stand-in code for Play services' geofence: a circle with an identifier, the transitions it reports
 * (1 enter, 2 exit, 4 dwell) and its lifetime in ms (negative: no expiry). Built by GeofenceBuilder,
 * and sent back as a triggering geofence.
 */
public final class GeofenceTriggerEntry extends AbstractParcelable implements GeofencingTriggerItem
{
    public final String identifier;
    public final double latitude;
    public final double longitude;
    public final float radius;
    public final int transitions;
    public final long expirationDuration;

    public GeofenceTriggerEntry(final String identifier, final double latitude, final double longitude, final float radius, final int transitions, final long expirationDuration) {
        this.identifier = identifier;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.transitions = transitions;
        this.expirationDuration = expirationDuration;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        parcel.writeString(identifier);
        parcel.writeDouble(latitude);
        parcel.writeDouble(longitude);
        parcel.writeFloat(radius);
        parcel.writeInt(transitions);
        parcel.writeLong(expirationDuration);
    }

    public static final Parcelable.Creator<GeofenceTriggerEntry> CREATOR = new Parcelable.Creator<GeofenceTriggerEntry>() {
        @Override
        public GeofenceTriggerEntry createFromParcel(final Parcel in) {
            return new GeofenceTriggerEntry(in.readString(), in.readDouble(), in.readDouble(), in.readFloat(), in.readInt(), in.readLong());
        }

        @Override
        public GeofenceTriggerEntry[] newArray(final int size) {
            return new GeofenceTriggerEntry[size];
        }
    };
}
