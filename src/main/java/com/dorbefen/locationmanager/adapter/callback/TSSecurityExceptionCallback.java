package com.dorbefen.locationmanager.adapter.callback;

import com.dorbefen.locationmanager.event.EventManager;

/** Listener of one library event; also an EventManager listener, so it can be registered and removed as one. */
public interface TSSecurityExceptionCallback extends EventManager.EventListener<SecurityException> {
    void onSecurityException(SecurityException event);

    /**
     * The exception arrives as an event value here; nothing is thrown to the listener.
     */
    @Override
    default void onEvent(SecurityException event) {
        onSecurityException(event);
    }
}
