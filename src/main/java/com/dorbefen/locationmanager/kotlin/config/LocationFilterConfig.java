/*
 * Reads and writes the location filter settings kept in the geo().filter section of the shared
 * TSConfig for a context. Getters fetch the current LocationFilterState through
 * TSConfig.getInstance on each call and return its fields, turning the stored ids for the Kalman
 * profile and filter policy back into KalmanProfile and LocationFilterPolicy values. Each setter
 * opens its own Editor, writes one value through editor.geo().filter() and commits it, so every
 * call is one commit. Profile and policy are written as their ids.
 */
package com.dorbefen.locationmanager.kotlin.config;

import android.content.Context;

import com.dorbefen.locationmanager.config.TSConfig;
import com.dorbefen.locationmanager.config.edit.Editor;
import com.dorbefen.locationmanager.config.state.LocationFilterState;
import com.dorbefen.locationmanager.location.filter.KalmanProfile;
import com.dorbefen.locationmanager.location.filter.LocationFilterPolicy;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Typed wrapper over [TSConfig] for location filter configuration.
 * Reads forward to `TSConfig.geo().filter`; each setter opens an editor, applies the change and commits it.
 */
public final class LocationFilterConfig {

    /**
     * The only state held; each read and write resolves TSConfig from it.
     */
    private final Context context;

    public LocationFilterConfig(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
    }

    /**
     * Applies block to a fresh Editor and commits after it returns; an exception from block skips
     * the commit.
     */
    private void edit(Function1<? super Editor, Unit> block) {
        Editor editor = this.getTsConfig().edit();
        Intrinsics.checkNotNull(editor);
        block.invoke(editor);
        editor.commit();
    }

    /**
     * Fetched anew on every getter call; no state is cached in this object.
     */
    private LocationFilterState getState() {
        return getTsConfig().geo().filter;
    }

    private TSConfig getTsConfig() {
        return TSConfig.getInstance(this.context);
    }

    public double getBurstWindow() {
        return getState().burstWindow;
    }

    public boolean getFilterDebug() {
        return getState().filterDebug;
    }

    public boolean getKalmanDebug() {
        return getState().kalmanDebug;
    }

    public KalmanProfile getKalmanProfile() {
        // The stored id goes through KalmanProfile.fromId; a null result throws instead of being
        // returned.
        KalmanProfile profile = KalmanProfile.fromId(getState().kalmanProfile);
        Intrinsics.checkNotNullExpressionValue(profile, "fromId(...)");
        return profile;
    }

    public double getMaxBurstDistance() {
        return getState().maxBurstDistance;
    }

    public double getMaxImpliedSpeed() {
        return getState().maxImpliedSpeed;
    }

    public double getOdometerAccuracyThreshold() {
        return getState().odometerAccuracyThreshold;
    }

    public boolean getOdometerUseKalmanFilter() {
        return getState().odometerUseKalmanFilter;
    }

    public LocationFilterPolicy getPolicy() {
        // As with the profile, the stored id is resolved by LocationFilterPolicy.fromId, and a
        // null result throws.
        LocationFilterPolicy policy = LocationFilterPolicy.fromId(getState().policy);
        Intrinsics.checkNotNullExpressionValue(policy, "fromId(...)");
        return policy;
    }

    public int getRollingWindow() {
        return getState().rollingWindow;
    }

    public double getTrackingAccuracyThreshold() {
        return getState().trackingAccuracyThreshold;
    }

    public boolean getUseKalman() {
        return getState().useKalman;
    }

    public void setBurstWindow(double value) {
        // Each setter obtains a new Editor, throws if it is null before any write, applies one
        // value and commits, so setting burstWindow and then maxBurstDistance results in two
        // commits.
        Editor editor = this.getTsConfig().edit();
        Intrinsics.checkNotNull(editor);
        editor.geo().filter().setBurstWindow(value);
        editor.commit();
    }

    public void setFilterDebug(boolean value) {
        Editor editor = this.getTsConfig().edit();
        Intrinsics.checkNotNull(editor);
        editor.geo().filter().setFilterDebug(value);
        editor.commit();
    }

    public void setKalmanDebug(boolean value) {
        Editor editor = this.getTsConfig().edit();
        Intrinsics.checkNotNull(editor);
        editor.geo().filter().setKalmanDebug(value);
        editor.commit();
    }

    public void setKalmanProfile(KalmanProfile value) {
        // Null is rejected before an editor is opened; only value.id is stored, and
        // getKalmanProfile turns that id back into a profile.
        Intrinsics.checkNotNullParameter(value, "value");
        Editor editor = this.getTsConfig().edit();
        Intrinsics.checkNotNull(editor);
        editor.geo().filter().setKalmanProfile(value.id);
        editor.commit();
    }

    public void setMaxBurstDistance(double value) {
        Editor editor = this.getTsConfig().edit();
        Intrinsics.checkNotNull(editor);
        editor.geo().filter().setMaxBurstDistance(value);
        editor.commit();
    }

    public void setMaxImpliedSpeed(double value) {
        Editor editor = this.getTsConfig().edit();
        Intrinsics.checkNotNull(editor);
        editor.geo().filter().setMaxImpliedSpeed(value);
        editor.commit();
    }

    public void setOdometerAccuracyThreshold(double value) {
        Editor editor = this.getTsConfig().edit();
        Intrinsics.checkNotNull(editor);
        editor.geo().filter().setOdometerAccuracyThreshold(value);
        editor.commit();
    }

    public void setOdometerUseKalmanFilter(boolean value) {
        Editor editor = this.getTsConfig().edit();
        Intrinsics.checkNotNull(editor);
        editor.geo().filter().setOdometerUseKalmanFilter(value);
        editor.commit();
    }

    public void setPolicy(LocationFilterPolicy value) {
        // Stores only the policy's id; reading it back relies on LocationFilterPolicy.fromId
        // accepting that id.
        Intrinsics.checkNotNullParameter(value, "value");
        Editor editor = this.getTsConfig().edit();
        Intrinsics.checkNotNull(editor);
        editor.geo().filter().setPolicy(value.id);
        editor.commit();
    }

    public void setRollingWindow(int value) {
        // The int is passed on with no range check here, so zero or negative windows reach the
        // Editor unchanged.
        Editor editor = this.getTsConfig().edit();
        Intrinsics.checkNotNull(editor);
        editor.geo().filter().setRollingWindow(value);
        editor.commit();
    }

    public void setTrackingAccuracyThreshold(double value) {
        Editor editor = this.getTsConfig().edit();
        Intrinsics.checkNotNull(editor);
        editor.geo().filter().setTrackingAccuracyThreshold(value);
        editor.commit();
    }

    public void setUseKalman(boolean value) {
        Editor editor = this.getTsConfig().edit();
        Intrinsics.checkNotNull(editor);
        editor.geo().filter().setUseKalman(value);
        editor.commit();
    }
}
