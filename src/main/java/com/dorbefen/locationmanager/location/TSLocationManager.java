package com.dorbefen.locationmanager.location;

import android.content.Context;
import android.location.Location;

import com.dorbefen.locationmanager.adapter.callback.TSLocationCallback;
import com.dorbefen.locationmanager.event.LocationEvent;

/** Owns the fused location requests: tracking updates, current and last position, watches. */
public final class TSLocationManager {
    private static volatile TSLocationManager instance;

    public final Context context;

    private TSLocationManager(Context context) {
        this.context = context;
    }

    public static TSLocationManager getInstance(Context context) {
        TSLocationManager result = instance;
        if (result == null) {
            synchronized (TSLocationManager.class) {
                result = instance;
                if (result == null) {
                    instance = result = new TSLocationManager(context.getApplicationContext());
                }
            }
        }
        return result;
    }

    public interface LocationCallback {
        void onLocation(Location location);

        void onFailure(String error);
    }

    /** Milliseconds since the fix was taken. */
    public static long locationAge(Location location) {
        return System.currentTimeMillis() - location.getTime();
    }

    /** The cached fix of the fused provider, without asking for a new one. */
    public void getLastLocation(LocationCallback callback) {
        throw new UnsupportedOperationException("not yet: [tracking]");
    }

    public void onLocationResult(LocationCallback callback, Location location) {
        throw new UnsupportedOperationException("not yet: [tracking]");
    }

    public void onLocationError(LocationCallback callback, Exception error) {
        throw new UnsupportedOperationException("not yet: [tracking]");
    }

    /** The last fix that passed the filters, or null. */
    public Location getLastGoodLocationNow() {
        throw new UnsupportedOperationException("not yet: [tracking]");
    }

    public void getCurrentPosition(SingleLocationRequest request) {
        throw new UnsupportedOperationException("not yet: [tracking]");
    }

    public static void deliverSingleLocation(SingleLocationRequest request, LocationEvent event) {
        throw new UnsupportedOperationException("not yet: [tracking]");
    }

    /** Answers a location callback (CallbackRunner2 29). */
    public static void a(TSLocationCallback callback, LocationEvent event) {
        callback.onLocation(event);
    }
}
