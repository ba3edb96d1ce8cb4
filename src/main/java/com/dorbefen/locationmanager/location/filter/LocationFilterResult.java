/*
 * An immutable verdict whose factories, accept and reject, fix how decision, delta and reason go
 * together; LocationFilter builds it through them.
 */
package com.dorbefen.locationmanager.location.filter;

import java.util.Locale;

/** LocationFilter's verdict on a fix and the distance it lets count. */
public final class LocationFilterResult {
    public enum Decision { ACCEPTED, REJECTED }

    public final Decision decision;
    /** Metres the fix adds (0 when rejected). */
    public final double selectedDelta;
    /**
     * Null when accepted; only reject sets it.
     */
    public final String reason;
    public final LocationMetrics metrics;

    public LocationFilterResult(Decision decision, double selectedDelta, String reason, LocationMetrics metrics) {
        this.decision = decision;
        this.selectedDelta = selectedDelta;
        this.reason = reason;
        this.metrics = metrics;
    }

    /**
     * An accepted fix may still add zero metres, for example a first fix, whose raw and smoothed
     * steps are both 0.
     */
    public static LocationFilterResult accept(double selectedDelta, LocationMetrics metrics) {
        return new LocationFilterResult(Decision.ACCEPTED, selectedDelta, null, metrics);
    }

    public static LocationFilterResult reject(String reason, LocationMetrics metrics) {
        return new LocationFilterResult(Decision.REJECTED, 0d, reason, metrics);
    }

    @Override
    public String toString() {
        // Example: reject("burst 120.0m > 100.0m", m) prints REJECTED(burst 120.0m > 100.0m), and
        // accept(12.34, m) prints ACCEPTED(delta=12.3m).
        return decision == Decision.REJECTED
                ? "REJECTED(" + reason + ")"
                : String.format(Locale.US, "ACCEPTED(delta=%.1fm)", selectedDelta);
    }
}
