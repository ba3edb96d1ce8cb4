package app.callback;

import com.dorbefen.locationmanager.adapter.BackgroundGeolocation;
import com.dorbefen.locationmanager.adapter.callback.TSLocationCallback;
import com.dorbefen.locationmanager.event.EventManager;
import com.dorbefen.locationmanager.event.LocationEvent;
import com.dorbefen.locationmanager.event.MotionChangeEvent;

/**
 * `EventListener` that passes events on to a `TSLocationCallback`. The kind selects
 * whether the event is a motion change, a location or an error code.
 */
public final class CallbackForwarder implements EventManager.EventListener {
    /**
     * The callback is shared by every kind; only the cast applied to the event changes.
     */
    public final TSLocationCallback callback;
    public final int kind;

    public CallbackForwarder(TSLocationCallback callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public void onEvent(Object event) {
        // Any kind other than 0 or 1 treats the event as a boxed Integer error code, so a wrong
        // kind fails with a ClassCastException at this cast.
        switch (kind) {
            case 0:
                BackgroundGeolocation.deliverMotionChange(callback, (MotionChangeEvent) event);
                break;
            case 1:
                callback.onLocation((LocationEvent) event);
                break;
            default:
                callback.onError((Integer) event);
                break;
        }
    }
}
