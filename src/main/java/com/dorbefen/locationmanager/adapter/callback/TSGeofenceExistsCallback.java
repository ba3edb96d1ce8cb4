/*
 * Reports through onResult whether a queried geofence exists, as a plain boolean.
 */
package com.dorbefen.locationmanager.adapter.callback;

public interface TSGeofenceExistsCallback {
    void onResult(boolean exists);
}
