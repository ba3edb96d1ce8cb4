package com.dorbefen.locationmanager.config.util;

/**
 * Converts desiredAccuracy from an Android request priority to the CL scale (metres, -1 = best),
 * used once when useCLLocationAccuracy is first enabled. GeoState.androidDesiredAccuracy maps back.
 */
public final class AccuracyTranslator {
    private AccuracyTranslator() {}

    /**
     * A round trip through GeoState.androidDesiredAccuracy gives back the priority: 102 → 100 m →
     * 102, and 105 → 3000 m → 105.
     */
    public static int toCLFromAndroid(int priority) {
        switch (priority) {
            case 100: return -1;    // high accuracy → best
            case 102: return 100;   // balanced → hundred metres
            case 104: return 1000;  // low power → kilometre
            case 105: return 3000;  // no power → three kilometres
            // Any other value passes through unchanged.
            default: return priority;
        }
    }
}
