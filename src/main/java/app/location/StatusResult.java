/*
 * Parcelable wrapper around a single Status, written in a headed object layout with the status as
 * field 1.
 */
package app.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;

import parcelables.AbstractParcelable;
import parcelables.ParcelAndTypefaceHelper;
import parcelables.SafeParcelCreator;

public final class StatusResult extends AbstractParcelable
{
    public final Status status;
    /**
     * Parcels are read back through this shared creator rather than a constructor on this class.
     */
    public static final Parcelable.Creator<StatusResult> CREATOR = new SafeParcelCreator(18);

    public StatusResult(final Status status) {
        this.status = status;
    }

    @Override
    public final void writeToParcel(final Parcel parcel, final int flags) {
        // The returned start position lets finishObjectHeader close the header once the fields are
        // written; any further field must be written between these two calls.
        final int headerStart = ParcelAndTypefaceHelper.beginObjectHeader(parcel, 20293);
        ParcelAndTypefaceHelper.writeParcelable(parcel, 1, this.status, flags);
        ParcelAndTypefaceHelper.finishObjectHeader(parcel, headerStart);
    }
}
