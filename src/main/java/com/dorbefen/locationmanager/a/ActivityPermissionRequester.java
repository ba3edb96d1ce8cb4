/*
 * Bridges one FragmentActivity's runtime-permission flow to a PermissionRequester.ResultListener.
 * requestPermissions keeps the listener and asks the host under a fixed request code. The host
 * then passes its result to onRequestPermissionsResult, which builds a permission-to-granted map
 * and hands it to that listener once.
 */
package com.dorbefen.locationmanager.a;

import android.content.pm.PackageManager;

import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The permission requester of one host activity. */
public final class ActivityPermissionRequester {
    public static final int REQUEST_CODE = 4271;

    public final FragmentActivity host;
    /**
     * Only one listener is held: a second request made before the first result arrives replaces
     * it, so only the latest listener is answered.
     */
    private PermissionRequester.ResultListener callback;

    private ActivityPermissionRequester(FragmentActivity host) {
        this.host = host;
    }

    public static ActivityPermissionRequester create(FragmentActivity host) {
        return new ActivityPermissionRequester(host);
    }

    public void requestPermissions(List<String> permissions, PermissionRequester.ResultListener callback) {
        this.callback = callback;
        host.requestPermissions(permissions.toArray(new String[0]), REQUEST_CODE);
    }

    /** The host's permission result: each permission → granted, to the waiting callback. */
    public void onRequestPermissionsResult(String[] permissions, int[] grants) {
        // The listener is taken and cleared before it is called, so a repeated result cannot reach
        // it twice; with none waiting, the result is dropped.
        PermissionRequester.ResultListener waiting = callback;
        callback = null;
        if (waiting == null) return;
        Map<String, Boolean> results = new HashMap<>();
        // The loop stops at the shorter array, e.g. 3 names with 2 grants give a map of 2 entries.
        for (int k = 0; k < permissions.length && k < grants.length; k++) {
            // A name that appears twice keeps the grant of its last position.
            results.put(permissions[k], grants[k] == PackageManager.PERMISSION_GRANTED);
        }
        waiting.onPermissionsResult(results);
    }
}
