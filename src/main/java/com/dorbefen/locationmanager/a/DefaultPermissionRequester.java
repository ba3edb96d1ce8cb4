package com.dorbefen.locationmanager.a;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

/**
 * Forwards requests to an {@link ActivityPermissionRequester} created for the given host.
 */
public class DefaultPermissionRequester implements PermissionRequester {

    /**
     * Built once per instance, so every request from this object reaches the same delegate.
     */
    public final ActivityPermissionRequester delegate;

    /**
     * Each instance builds its own delegate. Results reach only the delegate that the host
     * activity forwards them to.
     */
    public DefaultPermissionRequester(FragmentActivity parent) {
        delegate = ActivityPermissionRequester.create(parent);
    }

    /**
     * Returns the interface type so callers depend only on PermissionRequester.
     */
    public static PermissionRequester create(FragmentActivity parent) {
        return new DefaultPermissionRequester(parent);
    }

    @Override
    public void requestPermissions(List<String> events, PermissionRequester.ResultListener callback) {
        // The list holds permission names and is passed through unchanged.
        delegate.requestPermissions(events, callback);
    }
}
