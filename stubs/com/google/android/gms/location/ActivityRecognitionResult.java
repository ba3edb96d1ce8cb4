package com.google.android.gms.location;

import android.content.Intent;

/**
 * Stand-in for Play services' ActivityRecognitionResult, as read from an activity update intent.
 * The device stand-in sends only the most probable activity, as two int extras.
 */
public final class ActivityRecognitionResult {
    private static final String TYPE = "com.google.android.gms.location.EXTRA_ACTIVITY_TYPE";
    private static final String CONFIDENCE = "com.google.android.gms.location.EXTRA_ACTIVITY_CONFIDENCE";

    /**
     * Only the most probable activity is kept; Play services' result also lists every probable
     * activity.
     */
    private final DetectedActivity mostProbable;

    public ActivityRecognitionResult(DetectedActivity mostProbable) {
        this.mostProbable = mostProbable;
    }

    public static boolean hasResult(Intent intent) {
        return intent != null && intent.hasExtra(TYPE);
    }

    public static ActivityRecognitionResult extractResult(Intent intent) {
        return hasResult(intent) ? new ActivityRecognitionResult(new DetectedActivity(intent.getIntExtra(TYPE, DetectedActivity.UNKNOWN), intent.getIntExtra(CONFIDENCE, 0))) : null;
    }

    public DetectedActivity getMostProbableActivity() {
        return mostProbable;
    }

    /** The update intent's extras (the device stand-in's side). */
    public Intent toIntent() {
        return new Intent().putExtra(TYPE, mostProbable.getType()).putExtra(CONFIDENCE, mostProbable.getConfidence());
    }
}
