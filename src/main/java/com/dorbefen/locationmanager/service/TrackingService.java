package com.dorbefen.locationmanager.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.dorbefen.locationmanager.location.TSLocationManager;
import com.google.android.gms.location.LocationResult;

/** The foreground service that keeps location tracking alive while enabled. */
public class TrackingService extends Service {

    public static void stop(Context context) {
        throw new UnsupportedOperationException("not yet: [tracking]");
    }

    /** A batch of fixes from the fused provider (CallbackRunner2 24). */
    public static void a(TSLocationManager manager, LocationResult result) {
        throw new UnsupportedOperationException("not yet: [tracking]");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
