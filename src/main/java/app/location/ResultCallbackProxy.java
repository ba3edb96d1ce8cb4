/*
 * Client side of ResultCallback: each method sends a one-way transaction, code 1 with a parcelled
 * StatusResult and code 2 with no data, the same codes FusedLocationCallbackStub reads.
 */
package app.location;

import android.os.IBinder;
import android.os.Parcel;

import binder.BaseProxy;

public final class ResultCallbackProxy extends BaseProxy implements ResultCallback
{
    public ResultCallbackProxy(final IBinder binder, final String descriptor, final int mode) {
        super(binder, descriptor, mode);
    }

    @Override
    public final void onResult(final StatusResult statusResult) {
        final Parcel data = this.obtainData();
        ParcelUtil.writeParcelable(data, statusResult);
        this.transactOneway(data, 1);
    }

    @Override
    public final void onComplete() {
        this.transactOneway(this.obtainData(), 2);
    }
}
