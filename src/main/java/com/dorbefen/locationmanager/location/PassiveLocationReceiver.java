/*
 * Turns a passive-location broadcast into a locationUpdate event, but only after the shared
 * provider's filter accepts it.
 */
package com.dorbefen.locationmanager.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.LocationResult;
import com.dorbefen.locationmanager.config.TSConfig;
import com.dorbefen.locationmanager.event.LocationUpdate;
import com.dorbefen.locationmanager.logger.TSLog;
import com.dorbefen.locationmanager.util.TSEventBus;

/**
 * BroadcastReceiver for passive location updates from {@link PassiveLocationProvider}.
 */
public class PassiveLocationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!LocationResult.hasResult(intent)) return;
        LocationResult result = LocationResult.extractResult(intent);
        if (result == null) return;

        // Only the newest location of a batch is considered; earlier ones in the same result are
        // dropped.
        Location location = result.getLastLocation();
        if (location == null) return;

        // Age is computed only for the log line; integer division truncates, so 1999 ms prints as
        // 1s.
        long ageMs = System.currentTimeMillis() - location.getTime();
        long ageS = ageMs / 1000;
        TSLog.logger.debug(TSLog.info(
                "Passive location: "
                        + location.getLatitude() + ", " + location.getLongitude()
                        + ", acy: " + location.getAccuracy() + "m, age: " + ageS + "s"));

        // If the process started fresh and the provider was never started, evaluateLocation has no
        // filter and accepts the fix.
        PassiveLocationProvider provider = PassiveLocationProvider.getInstance(context);
        if (!provider.evaluateLocation(location)) return;

        TSEventBus.get().emit("locationUpdate",
                new LocationUpdate(location, TSConfig.getInstance(context).getIsMoving()));
    }
}
