package com.dorbefen.locationmanager.geofence;

import android.location.Location;

import com.dorbefen.locationmanager.config.state.GeoState;

/**
 * Decides whether a geofence transition reported by the platform is to be trusted, ignored,
 * completed with a missed transit, or confirmed with a fresh fix first.
 */
public final class GeofenceTriggerGate {
    public enum Verdict {
        TRUST_TRIGGER,
        IGNORE_DUPLICATE_ENTER,
        IGNORE_SPURIOUS_EXIT_NEVER_ENTERED,
        SYNTHESIZE_MISSED_TRANSIT,
        DEFER_CONFIRM_LOCATION
    }

    public static final class Options {
        /** A trigger this far outside the circle (beyond its accuracy) is an outlier. */
        public float outlierOutsideByM;
        /** The least margin by which a fix must clear the boundary to count. */
        public float minMarginM;
        /** A trigger less accurate than this is not trusted. */
        public float maxAwfulAccuracyM;
    }

    /** Where the trigger lies relative to the circle. */
    public static final class Eval {
        public final double distM;
        public final double radiusM;
        public final double accM;
        public final double outsideByM;

        public Eval(double distM, double radiusM, double accM, double outsideByM) {
            this.distM = distM;
            this.radiusM = radiusM;
            this.accM = accM;
            this.outsideByM = outsideByM;
        }
    }

    public static final class Result {
        public final Verdict verdict;
        public final String reason;
        public final Eval eval;

        public Result(Verdict verdict, String reason, Eval eval) {
            this.verdict = verdict;
            this.reason = reason;
            this.eval = eval;
        }
    }

    public final Options options;
    public final GeoState geo;

    public GeofenceTriggerGate(Options options, GeoState geo) {
        this.options = options;
        this.geo = geo;
    }

    public Result interrogate(int transition, Location trigger, Location lastGood, TSGeofence geofence, boolean isMoving) {
        throw new UnsupportedOperationException("not yet: [geofence]");
    }
}
