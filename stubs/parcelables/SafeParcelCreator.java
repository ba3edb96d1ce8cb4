package parcelables;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;

import app.location.StatusResult;

/**
 * Stand-in for a merged class that serves as the Parcelable.Creator of several types, chosen by
 * kind; the one used here, kind 18, reads app.location.StatusResult: the object header that
 * ParcelAndTypefaceHelper writes, then its fields, the Status being field 1.
 */
public final class SafeParcelCreator implements Parcelable.Creator {
    public SafeParcelCreator(int kind) {
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        // The header id goes unchecked here; Play services throws on a wrong one.
        parcel.readInt();
        final int size = parcel.readInt();
        final int end = parcel.dataPosition() + size;
        Status status = null;
        while (parcel.dataPosition() < end) {
            final int field = parcel.readInt();
            final int fieldSize = parcel.readInt();
            final int next = parcel.dataPosition() + fieldSize;
            if ((field & 0xFFFF) == 1) {
                status = Status.CREATOR.createFromParcel(parcel);
            }
            parcel.setDataPosition(next);
        }
        return new StatusResult(status);
    }

    @Override
    public Object[] newArray(int size) {
        return new StatusResult[size];
    }
}
