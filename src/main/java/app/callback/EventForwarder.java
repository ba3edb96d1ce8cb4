/*
 * Adapts an event manager listener to one of two receivers chosen by an integer kind.
 */
package app.callback;

import com.dorbefen.locationmanager.adapter.BackgroundGeolocation;
import com.dorbefen.locationmanager.adapter.callback.TSPowerSaveChangeCallback;
import com.dorbefen.locationmanager.event.AuthorizationEvent;
import com.dorbefen.locationmanager.event.EventManager;
import com.dorbefen.locationmanager.event.PowerSaveModeChangeEvent;

import kotlin.jvm.functions.Function1;

public final class EventForwarder implements EventManager.EventListener {
    public final int kind;
    public final Object target;

    public EventForwarder(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onEvent(Object event) {
        // Kind 0 hands a power save change to a static helper with the stored callback; any other
        // kind wraps the AuthorizationEvent in its Kotlin event class and invokes the stored
        // function with it, discarding the return value.
        switch (this.kind) {
            case 0:
                BackgroundGeolocation.deliverPowerSaveChange((TSPowerSaveChangeCallback) this.target, (PowerSaveModeChangeEvent) event);
                return;
            default:
                ((Function1) this.target).invoke(new com.dorbefen.locationmanager.kotlin.events.AuthorizationEvent((AuthorizationEvent) event));
                return;
        }
    }
}
