/*
 * Adapts a TSEventBus event to SlcLocationProvider: a type of 0 forwards it to
 * onLocationUpdateEvent and any other type forwards it to onSingleLocationEvent, so one class
 * serves both subscriptions.
 */
package com.dorbefen.locationmanager.location;

import com.dorbefen.locationmanager.util.TSEventBus;

public final class SlcEventListener implements TSEventBus.Listener {

    public final int type;

    public final SlcLocationProvider provider;
    public SlcEventListener(SlcLocationProvider provider, int type) {
        this.type = type;
        this.provider = provider;
    }

    @Override
    public final void onEvent(Object event) {
        switch (type) {
            case 0: {
                provider.onLocationUpdateEvent(event);
                break;
            }
            default: {
                provider.onSingleLocationEvent(event);
            }
        }
    }
}
