package com.dorbefen.locationmanager.event;

import android.location.Location;

import androidx.work.Data;

/**
 * Immutable result of a single location request.
 */
public final class SingleLocationResult {

    /** The action that produced this result. */
    public final int action;

    /** The location fix. */
    public final Location location;

    /** The original input data that initiated the request. */
    public final Data inputData;

    /**
     * All fields are final but held by reference; the Location and InputData objects themselves
     * can still be mutated.
     */
    public SingleLocationResult(int action, Location location, Data inputData) {
        this.action = action;
        this.location = location;
        this.inputData = inputData;
    }
}
