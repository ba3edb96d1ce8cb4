/*
 * Binder stub that turns two incoming service calls into task completions, with the type field,
 * fixed by the constructor used, selecting the behaviour. Type 0 carries a LocationCallbackStub
 * payload and completes its task with no value. Type 1 carries a Boolean payload that becomes the
 * success value. Transaction code 1 reads a StatusResult and completes the task. Code 2 makes a
 * type 0 stub forward through its LocationCallbackStub and does nothing for type 1.
 */
package app.location;

import android.os.Parcel;

import binder.BaseStub;
import results.TaskResults;
import tasks.TaskSource;

public final class FusedLocationCallbackStub extends BaseStub implements ResultCallback
{
    public Object payload;
    public TaskSource completionSource;
    public int type;

    public FusedLocationCallbackStub() {
        super("com.google.android.gms.location.internal.IFusedLocationProviderCallback", 2);
    }

    private final void doNothing() {}

    @Override
    public final void onResult(final StatusResult statusResult) {
        switch (this.type) {
            default: {
                // Every type other than 0 passes its payload as the result, so a type 1 stub built
                // with a null Boolean completes with null on success.
                TaskResults.complete(statusResult.status, this.payload, this.completionSource);
                return;
            }
            case 0: {
                TaskResults.complete(statusResult.status, null, this.completionSource);
                return;
            }
        }
    }

    @Override
    public final void onComplete() {
        switch (this.type) {
            default: {
                return;
            }
            case 0: {
                ((LocationCallbackStub)this.payload).dispatchResult();
                return;
            }
        }
    }

    @Override
    public final boolean dispatchTransaction(final Parcel parcel, final int code) {
        if (code != 1) {
            if (code != 2) {
                // Returning false reports the code as not handled by this stub.
                return false;
            }
            this.onComplete();
        }
        else {
            final StatusResult statusResult = (StatusResult)ParcelUtil.readParcelable(parcel, StatusResult.CREATOR);
            ParcelUtil.checkEnd(parcel);
            this.onResult(statusResult);
        }
        return true;
    }

    public FusedLocationCallbackStub(final TaskSource completionSource, final LocationCallbackStub payload) {
        this();
        this.type = 0;
        this.completionSource = completionSource;
        this.payload = payload;
    }

    public FusedLocationCallbackStub(final Boolean payload, final TaskSource completionSource) {
        this();
        this.type = 1;
        this.payload = payload;
        this.completionSource = completionSource;
    }
}
