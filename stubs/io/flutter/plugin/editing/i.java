package io.flutter.plugin.editing;

import locationapi.LocationUpdateCallback;

/** Stand-in for the listener registration that a location-updates request hands to the location service. */
public class i {
    public final LocationUpdateCallback callback;

    public i(LocationUpdateCallback callback) {
        this.callback = callback;
    }
}
