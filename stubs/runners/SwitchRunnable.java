package runners;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationResult;

import actions.SwitchAction;
import actions.ValueAction;
import app.location.LocationCallbackStub;
import listeners.ListenerHolder;
import locationapi.LocationUpdateCallback;

/**
 * Stand-in for Play services' listener notifier: run on the holder's executor, it hands the action
 * to the holder's listener (kind 12, the only one sent).
 */
public final class SwitchRunnable implements Runnable {
    private final ListenerHolder holder;
    private final Object action;

    public SwitchRunnable(ListenerHolder holder, int kind, Object action) {
        this.holder = holder;
        this.action = action;
    }

    @Override
    public void run() {
        if (action instanceof ValueAction) {
            ((LocationUpdateCallback) holder.listener).onLocationAvailability((LocationAvailability) ((ValueAction) action).argument);
            return;
        }
        final SwitchAction switchAction = (SwitchAction) action;
        if (switchAction.kind == 12) {
            ((LocationUpdateCallback) holder.listener).onLocationResult((LocationResult) switchAction.argument);
        } else {
            ((LocationCallbackStub) switchAction.argument).holder.clear();
        }
    }
}
