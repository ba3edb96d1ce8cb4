package com.dorbefen.locationmanager.location;

import android.content.Context;

import com.dorbefen.locationmanager.a.i;
import com.dorbefen.locationmanager.a.t_2;

import java.util.ArrayList;

/** Asks for location permission (geolocation.locationAuthorizationRequest) and reports the outcome. */
public final class LocationAuthorization {
    private LocationAuthorization() {}

    /** Delivers the outcome to its listener (CallbackRunner2 27). */
    public static void a(t_2 listener, i status) {
        listener.a(status);
    }

    /** Requests the permissions (DeferredTask 27). */
    public static void a(Context context, ArrayList permissions, t_2 listener) {
        throw new UnsupportedOperationException("not yet: [device]");
    }
}
