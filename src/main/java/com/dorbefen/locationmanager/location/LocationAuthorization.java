package com.dorbefen.locationmanager.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.dorbefen.locationmanager.a.AuthorizationListener;
import com.dorbefen.locationmanager.a.AuthorizationStatus;
import com.dorbefen.locationmanager.activity.TSLocationManagerActivity;
import com.dorbefen.locationmanager.config.TSConfig;
import com.dorbefen.locationmanager.core.AuthorizationRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

/** Asks for location permission (geolocation.locationAuthorizationRequest) and reports the outcome. */
public final class LocationAuthorization {
    private LocationAuthorization() {}

    /** Delivers the outcome to its listener (ArgumentRunner 27). */
    public static void deliver(AuthorizationListener listener, AuthorizationStatus status) {
        listener.onAuthorization(status);
    }

    /**
     * Requests the permissions (DeferredTask 27): those not granted yet are asked through
     * TSLocationManagerActivity. With locationAuthorizationRequest "Always", background location is
     * asked too once foreground location is granted (Android asks for it on its own).
     */
    public static void request(Context context, ArrayList permissions, AuthorizationListener listener) {
        ArrayList<String> missing = new ArrayList<>();
        for (Object permission : permissions) {
            // Without results, only grants already held count.
            if (!granted(context, (String) permission, null)) missing.add((String) permission);
        }
        // Background location is added only on API 29+ when foreground is granted and background
        // is not (status 4).
        if (Build.VERSION.SDK_INT >= 29 && status(context, null) == 4
                && "Always".equals(TSConfig.getInstance(context).geo().locationAuthorizationRequest)) {
            missing.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        }
        AuthorizationRequest answer = new AuthorizationRequest(context, listener);
        if (missing.isEmpty()) {
            // With nothing to ask, the answer is reported at once with an empty result map.
            answer.onPermissionsResult(Collections.emptyMap());
        } else {
            TSLocationManagerActivity.request(context, missing, answer);
        }
    }

    /**
     * The PermissionStatus value: 3 always, 4 when in use, 2 denied. results (nullable) holds grants
     * just answered.
     */
    public static int status(Context context, Map results) {
        // Coarse location alone is enough to leave the denied state.
        if (!granted(context, Manifest.permission.ACCESS_FINE_LOCATION, results)
                && !granted(context, Manifest.permission.ACCESS_COARSE_LOCATION, results)) {
            return 2;
        }
        // Below API 29 there is no separate background permission, so any foreground grant reads
        // as 3.
        return Build.VERSION.SDK_INT < 29 || granted(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION, results) ? 3 : 4;
    }

    private static boolean granted(Context context, String permission, Map results) {
        // A true in results counts; otherwise the current grant decides.
        return (results != null && Boolean.TRUE.equals(results.get(permission)))
                || context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
