/*
 * Holds the runtime flags, odometer and tracking mode as one immutable value. Each with-method
 * copies every field into a new instance with just one field replaced, so a holder swaps whole
 * states and never changes one in place. defaults() gives the starting state. equals and hashCode
 * compare all ten fields by value, so two separately built states with the same contents are equal
 * and hash alike.
 */
package com.dorbefen.locationmanager.config.state;

import java.util.Objects;

/**
 * Runtime flags (not config keys). Immutable: every with-method returns a new instance, so a
 * compare-and-set on the holding reference detects a concurrent writer; equals compares values so
 * a write of the current value can be skipped.
 */
public final class RuntimeState {
    /**
     * The Boolean and Integer fields are boxed and the constructor accepts null for them; the
     * with-methods take primitives, so they can set such a field but never clear it to null.
     */
    public final Boolean enabled;
    public final Boolean isMoving;
    public final Boolean schedulerEnabled;
    public final Boolean heartbeatEnabled;
    public final Boolean isFirstBoot;
    public final Boolean didDeviceReboot;
    public final Boolean useCLLocationAccuracy;
    public final Boolean didShowBackgroundPermissionRationale;
    /** TSConfig.TRACKING_MODE_GEOFENCE (0) or TRACKING_MODE_LOCATION (1). */
    public final Integer trackingMode;
    /**
     * Unlike the other fields, the odometer is a primitive float and can never be null.
     */
    public final float odometer;

    public RuntimeState(Boolean enabled, Boolean isMoving, Boolean schedulerEnabled, Boolean heartbeatEnabled,
                        Boolean isFirstBoot, Boolean didDeviceReboot, Boolean useCLLocationAccuracy,
                        Boolean didShowBackgroundPermissionRationale, Integer trackingMode, float odometer) {
        this.enabled = enabled;
        this.isMoving = isMoving;
        this.schedulerEnabled = schedulerEnabled;
        this.heartbeatEnabled = heartbeatEnabled;
        this.isFirstBoot = isFirstBoot;
        this.didDeviceReboot = didDeviceReboot;
        this.useCLLocationAccuracy = useCLLocationAccuracy;
        this.didShowBackgroundPermissionRationale = didShowBackgroundPermissionRationale;
        this.trackingMode = trackingMode;
        this.odometer = odometer;
    }

    /**
     * The arguments follow constructor order: only isFirstBoot starts true, trackingMode starts at
     * 1 (location mode, per the field's note), and the odometer starts at 0.
     */
    public static RuntimeState defaults() {
        return new RuntimeState(false, false, false, false, true, false, false, false, 1, 0f);
    }

    /**
     * Every with-method passes all the other fields through in constructor order, so a new field
     * means changing the constructor, defaults, every with-method, equals and hashCode together.
     */
    public RuntimeState withEnabled(boolean v) {
        return new RuntimeState(v, isMoving, schedulerEnabled, heartbeatEnabled, isFirstBoot, didDeviceReboot, useCLLocationAccuracy, didShowBackgroundPermissionRationale, trackingMode, odometer);
    }

    public RuntimeState withIsMoving(boolean v) {
        return new RuntimeState(enabled, v, schedulerEnabled, heartbeatEnabled, isFirstBoot, didDeviceReboot, useCLLocationAccuracy, didShowBackgroundPermissionRationale, trackingMode, odometer);
    }

    public RuntimeState withSchedulerEnabled(boolean v) {
        return new RuntimeState(enabled, isMoving, v, heartbeatEnabled, isFirstBoot, didDeviceReboot, useCLLocationAccuracy, didShowBackgroundPermissionRationale, trackingMode, odometer);
    }

    public RuntimeState withHeartbeatEnabled(boolean v) {
        return new RuntimeState(enabled, isMoving, schedulerEnabled, v, isFirstBoot, didDeviceReboot, useCLLocationAccuracy, didShowBackgroundPermissionRationale, trackingMode, odometer);
    }

    public RuntimeState withIsFirstBoot(boolean v) {
        return new RuntimeState(enabled, isMoving, schedulerEnabled, heartbeatEnabled, v, didDeviceReboot, useCLLocationAccuracy, didShowBackgroundPermissionRationale, trackingMode, odometer);
    }

    public RuntimeState withDidDeviceReboot(boolean v) {
        return new RuntimeState(enabled, isMoving, schedulerEnabled, heartbeatEnabled, isFirstBoot, v, useCLLocationAccuracy, didShowBackgroundPermissionRationale, trackingMode, odometer);
    }

    public RuntimeState withUseCLLocationAccuracy(boolean v) {
        return new RuntimeState(enabled, isMoving, schedulerEnabled, heartbeatEnabled, isFirstBoot, didDeviceReboot, v, didShowBackgroundPermissionRationale, trackingMode, odometer);
    }

    public RuntimeState withDidShowBackgroundPermissionRationale(boolean v) {
        return new RuntimeState(enabled, isMoving, schedulerEnabled, heartbeatEnabled, isFirstBoot, didDeviceReboot, useCLLocationAccuracy, v, trackingMode, odometer);
    }

    public RuntimeState withTrackingMode(int v) {
        return new RuntimeState(enabled, isMoving, schedulerEnabled, heartbeatEnabled, isFirstBoot, didDeviceReboot, useCLLocationAccuracy, didShowBackgroundPermissionRationale, v, odometer);
    }

    public RuntimeState withOdometer(float v) {
        return new RuntimeState(enabled, isMoving, schedulerEnabled, heartbeatEnabled, isFirstBoot, didDeviceReboot, useCLLocationAccuracy, didShowBackgroundPermissionRationale, trackingMode, v);
    }

    @Override
    public boolean equals(Object o) {
        // A shared reference short-circuits, and instanceof also rejects null.
        if (this == o) return true;
        if (!(o instanceof RuntimeState)) return false;
        RuntimeState s = (RuntimeState) o;
        // Objects.equals counts two nulls as equal, so matching unset fields compare equal.
        // Float.compare on the odometer makes NaN equal NaN and 0.0 differ from -0.0.
        return Objects.equals(enabled, s.enabled) && Objects.equals(isMoving, s.isMoving)
                && Objects.equals(schedulerEnabled, s.schedulerEnabled) && Objects.equals(heartbeatEnabled, s.heartbeatEnabled)
                && Objects.equals(isFirstBoot, s.isFirstBoot) && Objects.equals(didDeviceReboot, s.didDeviceReboot)
                && Objects.equals(useCLLocationAccuracy, s.useCLLocationAccuracy)
                && Objects.equals(didShowBackgroundPermissionRationale, s.didShowBackgroundPermissionRationale)
                && Objects.equals(trackingMode, s.trackingMode) && Float.compare(odometer, s.odometer) == 0;
    }

    @Override
    public int hashCode() {
        // Objects.hash boxes the odometer to Float, whose hash follows the same NaN and
        // signed-zero rules as Float.compare, so equal states always get equal hashes.
        return Objects.hash(enabled, isMoving, schedulerEnabled, heartbeatEnabled, isFirstBoot, didDeviceReboot,
                useCLLocationAccuracy, didShowBackgroundPermissionRationale, trackingMode, odometer);
    }
}
