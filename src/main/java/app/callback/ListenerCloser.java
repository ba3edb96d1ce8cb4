/*
 * Undoes one listener registration when closed, so a registration can be returned as an
 * AutoCloseable and released with close() or try-with-resources. The constructor keeps the object
 * the listener was added to, the listener itself and an integer kind; close() uses the kind to
 * cast both and call the matching removal method. Kinds 0 to 13 remove from an EventManager
 * through BackgroundGeolocation, kind 14 removes from a geofence manager, and every other kind
 * goes through HttpService.
 */
package app.callback;

import com.dorbefen.locationmanager.adapter.BackgroundGeolocation;
import com.dorbefen.locationmanager.adapter.callback.TSActivityChangeCallback;
import com.dorbefen.locationmanager.adapter.callback.TSAuthorizationCallback;
import com.dorbefen.locationmanager.adapter.callback.TSConnectivityChangeCallback;
import com.dorbefen.locationmanager.adapter.callback.TSEnabledChangeCallback;
import com.dorbefen.locationmanager.adapter.callback.TSGeofenceCallback;
import com.dorbefen.locationmanager.adapter.callback.TSGeofencesChangeCallback;
import com.dorbefen.locationmanager.adapter.callback.TSHeartbeatCallback;
import com.dorbefen.locationmanager.adapter.callback.TSHttpResponseCallback;
import com.dorbefen.locationmanager.adapter.callback.TSLocationProviderChangeCallback;
import com.dorbefen.locationmanager.adapter.callback.TSNotificationActionCallback;
import com.dorbefen.locationmanager.adapter.callback.TSPlayServicesConnectErrorCallback;
import com.dorbefen.locationmanager.adapter.callback.TSScheduleCallback;
import com.dorbefen.locationmanager.adapter.callback.TSSecurityExceptionCallback;
import com.dorbefen.locationmanager.event.EventManager;
import com.dorbefen.locationmanager.geofence.TSGeofenceManager;
import com.dorbefen.locationmanager.http.HttpService;

public final class ListenerCloser implements AutoCloseable {
    /**
     * Must agree with the listener's actual class: a listener of another class makes the cast in
     * close() throw ClassCastException instead of removing anything.
     */
    public final int kind;
    public final Object target;
    /**
     * Stored as the general EventListener type; close() casts it to the specific callback type
     * that the removal call for its kind expects.
     */
    public final EventManager.EventListener listener;

    public ListenerCloser(Object target, EventManager.EventListener listener, int kind) {
        this.kind = kind;
        this.target = target;
        this.listener = listener;
    }

    @Override
    public final void close() {
        // Kinds 0 to 13 all call BackgroundGeolocation.removeListener on an EventManager and
        // differ only in the callback type; kind 3 expects an EventForwarder and kind 10 a
        // CallbackForwarder rather than a callback interface.
        switch (this.kind) {
            case 0:
                BackgroundGeolocation.removeListener((EventManager) this.target, (TSHeartbeatCallback) this.listener);
                return;
            case 1:
                BackgroundGeolocation.removeListener((EventManager) this.target, (TSHttpResponseCallback) this.listener);
                return;
            case 2:
                BackgroundGeolocation.removeListener((EventManager) this.target, (TSLocationProviderChangeCallback) this.listener);
                return;
            case 3:
                BackgroundGeolocation.removeListener((EventManager) this.target, (EventForwarder) this.listener);
                return;
            case 4:
                BackgroundGeolocation.removeListener((EventManager) this.target, (TSConnectivityChangeCallback) this.listener);
                return;
            case 5:
                BackgroundGeolocation.removeListener((EventManager) this.target, (TSEnabledChangeCallback) this.listener);
                return;
            case 6:
                BackgroundGeolocation.removeListener((EventManager) this.target, (TSPlayServicesConnectErrorCallback) this.listener);
                return;
            case 7:
                BackgroundGeolocation.removeListener((EventManager) this.target, (TSGeofenceCallback) this.listener);
                return;
            case 8:
                BackgroundGeolocation.removeListener((EventManager) this.target, (TSNotificationActionCallback) this.listener);
                return;
            case 9:
                BackgroundGeolocation.removeListener((EventManager) this.target, (TSScheduleCallback) this.listener);
                return;
            case 10:
                BackgroundGeolocation.removeListener((EventManager) this.target, (CallbackForwarder) this.listener);
                return;
            case 11:
                BackgroundGeolocation.removeListener((EventManager) this.target, (TSGeofencesChangeCallback) this.listener);
                return;
            case 12:
                BackgroundGeolocation.removeListener((EventManager) this.target, (TSActivityChangeCallback) this.listener);
                return;
            case 13:
                BackgroundGeolocation.removeListener((EventManager) this.target, (TSSecurityExceptionCallback) this.listener);
                return;
            case 14:
                ((TSGeofenceManager) this.target).removeListener((TSGeofencesChangeCallback) this.listener);
                return;
            // Every kind above 14, and any negative kind, lands here and removes an authorization
            // callback through HttpService.
            default:
                HttpService.removeListener((EventManager) this.target, (TSAuthorizationCallback) this.listener);
                return;
        }
    }
}
