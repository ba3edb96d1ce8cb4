package apicalls;

import android.os.Parcel;

import com.google.android.gms.common.api.Status;

import app.location.ParcelUtil;
import binder.BaseStub;

/**
 * Stand-in for Play services' IStatusCallback stub: code 1 carries a Status.
 */
public abstract class StatusCallbackBase extends BaseStub {
    protected StatusCallbackBase() {
        super("com.google.android.gms.common.api.internal.IStatusCallback", 2);
    }

    public abstract void onStatus(Status status);

    @Override
    public boolean dispatchTransaction(Parcel parcel, int code) {
        if (code != 1) {
            return false;
        }
        final Status status = (Status) ParcelUtil.readParcelable(parcel, Status.CREATOR);
        ParcelUtil.checkEnd(parcel);
        onStatus(status);
        return true;
    }
}
