/*
 * Reads and writes the activity section of the shared TSConfig. Getters read a field of the
 * activity state looked up on each call. Each setter opens its own editor, changes one field and
 * commits, so setting several fields produces one commit per field.
 */
package com.dorbefen.locationmanager.kotlin.config;

import android.content.Context;

import com.dorbefen.locationmanager.config.TSConfig;
import com.dorbefen.locationmanager.config.edit.Editor;
import com.dorbefen.locationmanager.config.state.ActivityState;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ActivityConfig {
    private final Context context;

    public ActivityConfig(Context context) {
        this.context = context;
    }

    // Opens an editor, applies the changes and commits them.
    private final void edit(Function1<? super Editor, Unit> block) {
        Editor edit = getTsConfig().edit();
        // Throws a NullPointerException before the block runs if the config returns no editor.
        Intrinsics.checkNotNull(edit);
        block.invoke(edit);
        // Reached only if the block returns normally. An exception inside the block skips the
        // commit.
        edit.commit();
    }

    private final TSConfig getTsConfig() {
        return TSConfig.getInstance(this.context);
    }

    /**
     * Looked up through TSConfig on each getter call; this class keeps no copy of the state.
     */
    private final ActivityState getState() {
        return getTsConfig().activity();
    }

    public final double getActivityRecognitionInterval() {
        return getState().activityRecognitionInterval;
    }

    public final void setActivityRecognitionInterval(final double value) {
        // The lambda returns Unit only to satisfy Function1. The value is captured and applied
        // inside the edit.
        edit(edit -> {
            edit.activity().setActivityRecognitionInterval(value);
            return Unit.INSTANCE;
        });
    }

    public final boolean getDisableMotionActivityUpdates() {
        return getState().disableMotionActivityUpdates;
    }

    public final void setDisableMotionActivityUpdates(final boolean value) {
        edit(edit -> {
            edit.activity().setDisableMotionActivityUpdates(value);
            return Unit.INSTANCE;
        });
    }

    public final boolean getDisableStopDetection() {
        return getState().disableStopDetection;
    }

    public final void setDisableStopDetection(final boolean value) {
        edit(edit -> {
            edit.activity().setDisableStopDetection(value);
            return Unit.INSTANCE;
        });
    }

    public final int getMinimumActivityRecognitionConfidence() {
        return getState().minimumActivityRecognitionConfidence;
    }

    public final void setMinimumActivityRecognitionConfidence(final int value) {
        edit(edit -> {
            edit.activity().setMinimumActivityRecognitionConfidence(value);
            return Unit.INSTANCE;
        });
    }

    public final int getMotionTriggerDelay() {
        return getState().motionTriggerDelay;
    }

    public final void setMotionTriggerDelay(final int value) {
        edit(edit -> {
            edit.activity().setMotionTriggerDelay(value);
            return Unit.INSTANCE;
        });
    }

    public final boolean getStopOnStationary() {
        return getState().stopOnStationary;
    }

    public final void setStopOnStationary(final boolean value) {
        edit(edit -> {
            edit.activity().setStopOnStationary(value);
            return Unit.INSTANCE;
        });
    }

    public final String getTriggerActivities() {
        // Held as a single String. Its format is not checked here.
        return getState().triggerActivities;
    }

    public final void setTriggerActivities(final String value) {
        edit(edit -> {
            edit.activity().setTriggerActivities(value);
            return Unit.INSTANCE;
        });
    }
}
