/*
 * Writes geolocation settings into a caller-supplied Editor, one setter per setting, each
 * forwarding its argument to editor.geo(). Reads are not offered: every getter throws
 * UnsupportedOperationException, so the class is write-only. Filter settings go through the nested
 * LocationFilterConfigEditor, which is built over the same Editor, so geo and filter changes land
 * in one Editor. No setter here commits; whoever holds the Editor decides when the changes are
 * committed.
 */
package com.dorbefen.locationmanager.kotlin.config;

import com.dorbefen.locationmanager.config.edit.Editor;

import kotlin.jvm.internal.Intrinsics;

/**
 * Editor for geolocation configuration.
 *
 * Property getters are unsupported; setters forward to the matching
 * `geo().setX()` method on the editor.
 */
public final class GeolocationConfigEditor {

    /**
     * Created once in the constructor and kept for the object's lifetime; it wraps the same
     * editor, so writes through getFilter() and through this class collect in one Editor.
     */
    private final LocationFilterConfigEditor filter;

    private final Editor editor;

    public GeolocationConfigEditor(Editor editor) {
        // Fails fast on a null editor, before the filter editor is built over it.
        Intrinsics.checkNotNullParameter(editor, "editor");
        this.editor = editor;
        this.filter = new LocationFilterConfigEditor(editor);
    }

    /**
     * Returns the same instance on every call, so it can be reused to set several filter values.
     */
    public LocationFilterConfigEditor getFilter() { return filter; }

    /**
     * Each get method throws UnsupportedOperationException unconditionally; only the paired set
     * method does any work.
     */
    public boolean getAllowIdenticalLocations() { throw new UnsupportedOperationException(); }
    public void setAllowIdenticalLocations(boolean v) { editor.geo().setAllowIdenticalLocations(v); }

    public long getDeferTime() { throw new UnsupportedOperationException(); }
    /**
     * Values pass through unchanged with no range check here, so zero or negative numbers reach
     * the Editor as given.
     */
    public void setDeferTime(long v) { editor.geo().setDeferTime(v); }

    public DesiredAccuracy getDesiredAccuracy() { throw new UnsupportedOperationException(); }
    /**
     * Only the enum's int value is passed on, so the Editor stores the Android priority rather than
     * the enum constant.
     */
    public void setDesiredAccuracy(DesiredAccuracy value) {
        // A null value throws here, before geo() is touched, so a bad call writes nothing to the
        // editor.
        Intrinsics.checkNotNullParameter(value, "value");
        editor.geo().setDesiredAccuracy(value.getValue());
    }

    public boolean getDisableElasticity() { throw new UnsupportedOperationException(); }
    public void setDisableElasticity(boolean v) { editor.geo().setDisableElasticity(v); }

    public boolean getDisableLocationAuthorizationAlert() { throw new UnsupportedOperationException(); }
    public void setDisableLocationAuthorizationAlert(boolean v) { editor.geo().setDisableLocationAuthorizationAlert(v); }

    public float getDistanceFilter() { throw new UnsupportedOperationException(); }
    public void setDistanceFilter(float v) { editor.geo().setDistanceFilter(v); }

    public float getElasticityMultiplier() { throw new UnsupportedOperationException(); }
    public void setElasticityMultiplier(float v) { editor.geo().setElasticityMultiplier(v); }

    public boolean getEnableTimestampMeta() { throw new UnsupportedOperationException(); }
    public void setEnableTimestampMeta(boolean v) { editor.geo().setEnableTimestampMeta(v); }

    public long getFastestLocationUpdateInterval() { throw new UnsupportedOperationException(); }
    public void setFastestLocationUpdateInterval(long v) { editor.geo().setFastestLocationUpdateInterval(v); }

    public boolean getGeofenceInitialTriggerEntry() { throw new UnsupportedOperationException(); }
    public void setGeofenceInitialTriggerEntry(boolean v) { editor.geo().setGeofenceInitialTriggerEntry(v); }

    public boolean getGeofenceModeHighAccuracy() { throw new UnsupportedOperationException(); }
    public void setGeofenceModeHighAccuracy(boolean v) { editor.geo().setGeofenceModeHighAccuracy(v); }

    public long getGeofenceProximityRadius() { throw new UnsupportedOperationException(); }
    public void setGeofenceProximityRadius(long v) { editor.geo().setGeofenceProximityRadius(v); }

    public LocationAuthorizationRequest getLocationAuthorizationRequest() { throw new UnsupportedOperationException(); }
    public void setLocationAuthorizationRequest(LocationAuthorizationRequest value) {
        // Rejects null first; then only the enum's string is written, e.g. WHEN_IN_USE stores
        // "WhenInUse", which LocationAuthorizationRequest.fromValue maps back to the same
        // constant.
        Intrinsics.checkNotNullParameter(value, "value");
        editor.geo().setLocationAuthorizationRequest(value.getValue());
    }

    public int getLocationTimeout() { throw new UnsupportedOperationException(); }
    public void setLocationTimeout(int v) { editor.geo().setLocationTimeout(v); }

    public long getLocationUpdateInterval() { throw new UnsupportedOperationException(); }
    public void setLocationUpdateInterval(long v) { editor.geo().setLocationUpdateInterval(v); }

    public int getStationaryRadius() { throw new UnsupportedOperationException(); }
    public void setStationaryRadius(int v) { editor.geo().setStationaryRadius(v); }

    public long getStopAfterElapsedMinutes() { throw new UnsupportedOperationException(); }
    public void setStopAfterElapsedMinutes(long v) { editor.geo().setStopAfterElapsedMinutes(v); }

    public long getStopTimeout() { throw new UnsupportedOperationException(); }
    public void setStopTimeout(long v) { editor.geo().setStopTimeout(v); }

    public boolean getUseSignificantChangesOnly() { throw new UnsupportedOperationException(); }
    public void setUseSignificantChangesOnly(boolean v) { editor.geo().setUseSignificantChangesOnly(v); }
}
