package com.dorbefen.locationmanager.a;

/** Listener of a location-authorization request. */
public interface AuthorizationListener {
    /**
     * Called with the outcome of one authorization request.
     */
    void onAuthorization(AuthorizationStatus status);
}
