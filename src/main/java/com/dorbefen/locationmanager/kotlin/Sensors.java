/*
 * Reports which motion sensors the device has by asking a util Sensors singleton, which is
 * resolved again with the stored Context for each query.
 */
package com.dorbefen.locationmanager.kotlin;

import android.content.Context;

public final class Sensors {
    private final Context context;

    public Sensors(Context context) {
        this.context = context;
    }

    private final com.dorbefen.locationmanager.util.Sensors getSensors() {
        // Nothing is cached here; each getter goes through getInstance.
        return com.dorbefen.locationmanager.util.Sensors.getInstance(this.context);
    }

    public final boolean getHasAccelerometer() {
        return getSensors().hasAccelerometer();
    }

    public final boolean getHasGyroscope() {
        return getSensors().hasGyroscope();
    }

    public final boolean getHasMagnetometer() {
        return getSensors().hasMagnetometer();
    }

    public final boolean getHasSignificantMotion() {
        return getSensors().hasSignificantMotion();
    }
}
