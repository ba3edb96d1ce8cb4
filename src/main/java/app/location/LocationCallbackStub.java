/*
 * Binder stub for location callbacks that hands each incoming call to the executor of the
 * ListenerHolder currently supplied by its ListenerSource, instead of handling it inline. Code 1
 * delivers a LocationResult and code 2 a LocationAvailability, each wrapped in an action and run
 * as a SwitchRunnable. Code 3 carries no data and only triggers dispatchResult.
 */
package app.location;

import android.os.Parcel;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationResult;

import actions.SwitchAction;
import actions.ValueAction;
import binder.BaseStub;
import listeners.ListenerHolder;
import locationapi.LocationCallbackBinder;
import runners.SwitchRunnable;

public final class LocationCallbackStub extends BaseStub implements LocationCallbackBinder
{
    public static final int DEFAULT_FLAG;
    public final ListenerSource holder;

    static {
        DEFAULT_FLAG = 0;
    }

    public LocationCallbackStub(final ListenerSource holder) {
        super("com.google.android.gms.location.ILocationCallback", 2);
        this.holder = holder;
    }

    public final void dispatchResult() {
        // The holder is fetched afresh on each call, so a holder replaced through setHolder is
        // used by every later dispatch.
        final ListenerHolder listenerHolder = this.holder.getHolder();
        final SwitchAction action = new SwitchAction(13, this);
        listenerHolder.executor.execute(new SwitchRunnable(listenerHolder, 12, action));
    }

    @Override
    public final boolean dispatchTransaction(final Parcel parcel, final int code) {
        final ListenerSource holder = this.holder;
        if (code != 1) {
            if (code != 2) {
                if (code != 3) {
                    // Any code outside 1 to 3 is left unhandled and queues nothing.
                    return false;
                }
                this.dispatchResult();
                return true;
            }
            final LocationAvailability locationAvailability = (LocationAvailability)ParcelUtil.readParcelable(parcel, LocationAvailability.CREATOR);
            ParcelUtil.checkEnd(parcel);
            final ListenerHolder listenerHolder = holder.getHolder();
            final ValueAction action = new ValueAction(12, locationAvailability);
            listenerHolder.executor.execute(new SwitchRunnable(listenerHolder, 12, action));
        }
        else {
            final LocationResult locationResult = (LocationResult)ParcelUtil.readParcelable(parcel, LocationResult.CREATOR);
            ParcelUtil.checkEnd(parcel);
            final ListenerHolder listenerHolder = holder.getHolder();
            final SwitchAction action = new SwitchAction(12, locationResult);
            listenerHolder.executor.execute(new SwitchRunnable(listenerHolder, 12, action));
        }
        return true;
    }
}
