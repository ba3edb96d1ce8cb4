/*
 * Delivers either one geofence on success or an error message on failure.
 */
package com.dorbefen.locationmanager.adapter.callback;

import com.dorbefen.locationmanager.geofence.TSGeofence;

public interface TSGetGeofenceCallback {
    void onSuccess(TSGeofence geofence);

    void onFailure(String error);
}
