package com.dorbefen.locationmanager.adapter.callback;

import com.dorbefen.locationmanager.event.LocationEvent;

/** Receives a location, or an error code when none could be had. */
public interface TSLocationCallback {
    /**
     * Also used for motionchange, which hands over only the event's location part.
     */
    void onLocation(LocationEvent event);

    void onError(Integer errorCode);
}
