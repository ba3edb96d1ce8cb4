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

    /**
     * A polygon's containing circle only starts and stops the polygon check, which judges the fixes
     * itself, so its trigger is trusted. For a circle, a trigger with no location, or one less
     * accurate than maxAwfulAccuracyM, or one on the far side of the boundary by more than
     * minMarginM even allowing for its accuracy, is confirmed with a fresh fix first.
     */
    public Result interrogate(int transition, Location trigger, Location lastGood, TSGeofence geofence, boolean isMoving) {
        // Evaluated before the polygon check so that even a polygon's result says where the
        // trigger lay; null when the trigger has no location.
        Eval eval = trigger != null ? evaluate(trigger, geofence) : null;
        TSGeofence.EntryState state = TSGeofence.EntryState.fromInt(geofence.getEntryState());
        if (geofence.isPolygon()) {
            return new Result(Verdict.TRUST_TRIGGER, "polygon", eval);
        }
        // Transition 1 is ENTER: from INSIDE or PENDING_EXIT it repeats a known entry and is
        // dropped.
        if (transition == 1 && state != TSGeofence.EntryState.OUTSIDE) {
            return new Result(Verdict.IGNORE_DUPLICATE_ENTER, "already " + state, eval);
        }
        if (transition == 2 && state == TSGeofence.EntryState.OUTSIDE) {
            // The last good fix inside the circle shows the ENTER was missed, unless the trigger
            // lies so far outside that it is an outlier.
            boolean wasInside = lastGood != null && evaluate(lastGood, geofence).distM <= geofence.getRadius();
            // With no trigger location, the last good fix alone decides.
            if (wasInside && (eval == null || eval.outsideByM <= options.outlierOutsideByM)) {
                return new Result(Verdict.SYNTHESIZE_MISSED_TRANSIT, "last good fix inside", eval);
            }
            return new Result(Verdict.IGNORE_SPURIOUS_EXIT_NEVER_ENTERED, "never entered", eval);
        }
        // Reached for ENTER from OUTSIDE, for EXIT from INSIDE or PENDING_EXIT, and for DWELL (4)
        // in any state.
        if (eval == null) {
            return new Result(Verdict.DEFER_CONFIRM_LOCATION, "no trigger location", null);
        }
        if (eval.accM > options.maxAwfulAccuracyM) {
            return new Result(Verdict.DEFER_CONFIRM_LOCATION, "trigger accuracy " + eval.accM + "m", eval);
        }
        // An EXIT whose whole accuracy circle lies inside by more than the margin is doubted;
        // radius 100, margin 10, dist 50, acc 20 gives 70 < 90. ENTER and DWELL are doubted when
        // outsideByM exceeds the margin; dist 150, acc 20, radius 100 gives 30 > 10.
        if (transition == 2 ? eval.distM + eval.accM < eval.radiusM - options.minMarginM
                : eval.outsideByM > options.minMarginM) {
            return new Result(Verdict.DEFER_CONFIRM_LOCATION, "trigger on the other side of the boundary", eval);
        }
        return new Result(Verdict.TRUST_TRIGGER, "trigger agrees", eval);
    }

    /** outsideByM is the distance less accuracy less radius: negative when the fix may be inside. */
    private static Eval evaluate(Location location, TSGeofence geofence) {
        double dist = location.distanceTo(geofence.getCenter());
        // A fix without accuracy counts as exact.
        double acc = location.hasAccuracy() ? location.getAccuracy() : 0;
        // dist 130, acc 40, radius 100 gives 90 - 100 = -10, so the fix may be inside. Accuracy
        // beyond the distance clamps to 0, which gives -radius.
        return new Eval(dist, geofence.getRadius(), acc, Math.max(0, dist - acc) - geofence.getRadius());
    }
}
