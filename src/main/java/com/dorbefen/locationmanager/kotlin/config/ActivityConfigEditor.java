/*
 * Forwards activity settings to the activity section of an Editor supplied by the caller. It
 * neither opens nor commits that editor, so every setter call on one instance lands in the same
 * pending edit.
 */
package com.dorbefen.locationmanager.kotlin.config;

import com.dorbefen.locationmanager.config.edit.Editor;

// Write-only view of the activity settings inside an open editor; the getters are not supported.
public final class ActivityConfigEditor {
    /**
     * Owned by the caller, who must commit it after the setters run; nothing in this class
     * commits.
     */
    private final Editor editor;

    public ActivityConfigEditor(Editor editor) {
        this.editor = editor;
    }

    public final double getActivityRecognitionInterval() {
        // Every getter in this class throws regardless of what has been set. Values are read
        // through a config state, not through this editor.
        throw new UnsupportedOperationException();
    }

    public final void setActivityRecognitionInterval(double value) {
        // The activity section is looked up on each call instead of being held.
        this.editor.activity().setActivityRecognitionInterval(value);
    }

    public final boolean getDisableMotionActivityUpdates() {
        throw new UnsupportedOperationException();
    }

    public final void setDisableMotionActivityUpdates(boolean value) {
        this.editor.activity().setDisableMotionActivityUpdates(value);
    }

    public final boolean getDisableStopDetection() {
        throw new UnsupportedOperationException();
    }

    public final void setDisableStopDetection(boolean value) {
        this.editor.activity().setDisableStopDetection(value);
    }

    public final int getMinimumActivityRecognitionConfidence() {
        throw new UnsupportedOperationException();
    }

    public final void setMinimumActivityRecognitionConfidence(int value) {
        this.editor.activity().setMinimumActivityRecognitionConfidence(value);
    }

    public final int getMotionTriggerDelay() {
        throw new UnsupportedOperationException();
    }

    public final void setMotionTriggerDelay(int value) {
        this.editor.activity().setMotionTriggerDelay(value);
    }

    public final boolean getStopOnStationary() {
        throw new UnsupportedOperationException();
    }

    public final void setStopOnStationary(boolean value) {
        this.editor.activity().setStopOnStationary(value);
    }

    public final String getTriggerActivities() {
        throw new UnsupportedOperationException();
    }

    public final void setTriggerActivities(String value) {
        this.editor.activity().setTriggerActivities(value);
    }
}
