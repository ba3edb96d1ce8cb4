/*
 * Routes the outcome of a location task back to TSLocationManager: success hands the result, cast
 * to Location, to onLocationResult, and failure hands the exception to onLocationError, each
 * paired with the stored callback.
 */
package com.dorbefen.locationmanager.location;

import android.location.Location;

import tasks.FailureListener;
import tasks.SuccessListener;

public final class LocationCallbackAdapter implements SuccessListener, FailureListener
{
    public final TSLocationManager manager;
    public final TSLocationManager.LocationCallback callback;

    public LocationCallbackAdapter(TSLocationManager manager, TSLocationManager.LocationCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object result) {
        manager.onLocationResult(callback, (Location) result);
    }

    @Override
    public void onFailure(Exception e) {
        manager.onLocationError(callback, e);
    }

}
