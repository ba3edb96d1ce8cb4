/*
 * Carries whether a network connection is present, readable through the field or through
 * hasConnection().
 */
package com.dorbefen.locationmanager.event;

public final class ConnectivityChangeEvent {
    public final boolean connected;

    public ConnectivityChangeEvent(boolean connected) {
        this.connected = connected;
    }

    public boolean hasConnection() {
        return connected;
    }
}
