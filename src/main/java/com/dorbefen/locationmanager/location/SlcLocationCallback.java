/*
 * Holds the arguments of one current-location request so the asynchronous result can be handed to
 * SlcLocationProvider together with them, unchanged.
 */
package com.dorbefen.locationmanager.location;

import android.location.Location;

import com.dorbefen.locationmanager.adapter.callback.TSCallback;

import app.location.LocationClient;

import tasks.FailureListener;
import tasks.SuccessListener;

/**
 * Bridges success and failure of a current-location request back to the provider, carrying the
 * isMoving and persist flags and the caller's callback.
 */
public final class SlcLocationCallback implements SuccessListener, FailureListener {

    public final SlcLocationProvider provider;
    public final LocationClient request;
    public final boolean isMoving;
    public final boolean persist;
    public final TSCallback callback;

    /**
     * Both constructors fill the same five fields and differ only in parameter order, so each
     * caller must match the order of the one it uses.
     */
    public SlcLocationCallback(SlcLocationProvider provider, LocationClient request, boolean isMoving, boolean persist, TSCallback callback) {
        this.provider = provider;
        this.request = request;
        this.isMoving = isMoving;
        this.persist = persist;
        this.callback = callback;
    }

    public SlcLocationCallback(SlcLocationProvider provider, boolean isMoving, boolean persist, TSCallback callback, LocationClient request) {
        this.provider = provider;
        this.isMoving = isMoving;
        this.persist = persist;
        this.callback = callback;
        this.request = request;
    }

    @Override
    public void onSuccess(Object o) {
        // The result object is cast to Location before the provider sees it.
        provider.onCurrentLocationResult(isMoving, persist, callback, request, (Location) o);
    }

    @Override
    public void onFailure(Exception exception) {
        // The failure handler takes request as its first argument, while the success handler takes
        // it after callback.
        provider.onCurrentLocationFailure(request, isMoving, persist, callback, exception);
    }
}
