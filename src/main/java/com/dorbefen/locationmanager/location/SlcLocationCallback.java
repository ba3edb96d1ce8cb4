package com.dorbefen.locationmanager.location;

import android.location.Location;

import com.dorbefen.locationmanager.adapter.callback.TSCallback;

import app.location.LocationClient;

import tasks.FailureListener;
import tasks.SuccessListener;

/**
 * Bridges success and failure of a current-location request back to the provider, carrying the
 * persist and notifyUser flags and the caller's callback.
 */
public final class SlcLocationCallback implements SuccessListener, FailureListener {

    public final SlcLocationProvider provider;
    public final LocationClient request;
    public final boolean persist;
    public final boolean notifyUser;
    public final TSCallback callback;

    public SlcLocationCallback(SlcLocationProvider provider, LocationClient request, boolean persist, boolean notifyUser, TSCallback callback) {
        this.provider = provider;
        this.request = request;
        this.persist = persist;
        this.notifyUser = notifyUser;
        this.callback = callback;
    }

    /**
     * Same fields as the other constructor with a different argument order; both set every field.
     */
    public SlcLocationCallback(SlcLocationProvider provider, boolean persist, boolean notifyUser, TSCallback callback, LocationClient request) {
        this.provider = provider;
        this.persist = persist;
        this.notifyUser = notifyUser;
        this.callback = callback;
        this.request = request;
    }

    @Override
    public void onSuccess(Object o) {
        // The success result is cast to Location, so a result of any other type throws
        // ClassCastException.
        provider.onCurrentLocationResult(persist, notifyUser, callback, request, (Location) o);
    }

    @Override
    public void onFailure(Exception exception) {
        provider.onCurrentLocationFailure(request, persist, notifyUser, callback, exception);
    }
}
