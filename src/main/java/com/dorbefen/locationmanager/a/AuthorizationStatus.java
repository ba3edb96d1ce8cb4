package com.dorbefen.locationmanager.a;

/** The outcome of a location-authorization request: a PermissionStatus value (2, 3 or 4). */
public final class AuthorizationStatus {
    public final int status;

    /**
     * The value is stored exactly as given, with no range check.
     */
    public AuthorizationStatus(int status) {
        this.status = status;
    }
}
