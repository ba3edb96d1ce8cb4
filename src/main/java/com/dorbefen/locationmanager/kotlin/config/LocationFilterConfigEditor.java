/*
 * Writes location filter settings into a caller-supplied Editor through editor.geo().filter()
 * without committing. GeolocationConfigEditor builds one over its own Editor, so filter and geo
 * changes go into the same Editor. Every getter throws UnsupportedOperationException, which makes
 * the class write-only, and KalmanProfile and LocationFilterPolicy are written as their ids.
 */
package com.dorbefen.locationmanager.kotlin.config;

import com.dorbefen.locationmanager.config.edit.Editor;
import com.dorbefen.locationmanager.location.filter.KalmanProfile;
import com.dorbefen.locationmanager.location.filter.LocationFilterPolicy;

import kotlin.jvm.internal.Intrinsics;

/**
 * Editor for [LocationFilterConfig]. Property getters are unsupported; setters forward
 * to the matching `geo().filter().setX()` method on the editor.
 */
public final class LocationFilterConfigEditor {

    /**
     * Set once in the constructor; every setter writes to it and none calls commit, so changes
     * wait until the Editor's holder commits it.
     */
    private final Editor editor;

    public LocationFilterConfigEditor(Editor editor) {
        // A null editor throws here, so the setters never see a null field.
        Intrinsics.checkNotNullParameter(editor, "editor");
        this.editor = editor;
    }

    public double getBurstWindow() { throw new UnsupportedOperationException(); }
    /**
     * Primitive values go through with no range check here; a negative or zero window reaches the
     * Editor as given.
     */
    public void setBurstWindow(double v) { editor.geo().filter().setBurstWindow(v); }

    public boolean getFilterDebug() { throw new UnsupportedOperationException(); }
    public void setFilterDebug(boolean v) { editor.geo().filter().setFilterDebug(v); }

    public boolean getKalmanDebug() { throw new UnsupportedOperationException(); }
    public void setKalmanDebug(boolean v) { editor.geo().filter().setKalmanDebug(v); }

    public KalmanProfile getKalmanProfile() { throw new UnsupportedOperationException(); }
    public void setKalmanProfile(KalmanProfile value) {
        Intrinsics.checkNotNullParameter(value, "value");
        // Null is rejected before any write; only the profile's id reaches the Editor, matching
        // what LocationFilterConfig.setKalmanProfile stores.
        editor.geo().filter().setKalmanProfile(value.id);
    }

    public double getMaxBurstDistance() { throw new UnsupportedOperationException(); }
    public void setMaxBurstDistance(double v) { editor.geo().filter().setMaxBurstDistance(v); }

    public double getMaxImpliedSpeed() { throw new UnsupportedOperationException(); }
    public void setMaxImpliedSpeed(double v) { editor.geo().filter().setMaxImpliedSpeed(v); }

    public double getOdometerAccuracyThreshold() { throw new UnsupportedOperationException(); }
    public void setOdometerAccuracyThreshold(double v) { editor.geo().filter().setOdometerAccuracyThreshold(v); }

    public boolean getOdometerUseKalmanFilter() { throw new UnsupportedOperationException(); }
    public void setOdometerUseKalmanFilter(boolean v) { editor.geo().filter().setOdometerUseKalmanFilter(v); }

    public LocationFilterPolicy getPolicy() { throw new UnsupportedOperationException(); }
    public void setPolicy(LocationFilterPolicy value) {
        Intrinsics.checkNotNullParameter(value, "value");
        // As with the profile, null throws first, and then only the policy's id is written.
        editor.geo().filter().setPolicy(value.id);
    }

    public int getRollingWindow() { throw new UnsupportedOperationException(); }
    public void setRollingWindow(int v) { editor.geo().filter().setRollingWindow(v); }

    public double getTrackingAccuracyThreshold() { throw new UnsupportedOperationException(); }
    public void setTrackingAccuracyThreshold(double v) { editor.geo().filter().setTrackingAccuracyThreshold(v); }

    public boolean getUseKalman() { throw new UnsupportedOperationException(); }
    public void setUseKalman(boolean v) { editor.geo().filter().setUseKalman(v); }
}
