package com.dorbefen.locationmanager.location.filter;

/**
 * How strictly LocationFilter judges a fix (the accuracy threshold applies under every policy):
 * PassThrough accepts the rest, Adjust also rejects an implied speed past maxImpliedSpeed, and
 * Conservative also rejects a burst covering more than maxBurstDistance within burstWindow.
 */
public enum LocationFilterPolicy {
    /**
     * Each policy adds rules to the one before: Conservative also applies the speed rule.
     */
    PassThrough(0),
    Adjust(1),
    Conservative(2);

    public final int id;

    LocationFilterPolicy(int id) {
        this.id = id;
    }

    /** Unknown ids give Adjust. */
    public static LocationFilterPolicy fromId(int id) {
        // Matched by id, not by ordinal; an unknown id gives Adjust, not PassThrough, so the speed
        // rule stays on.
        for (LocationFilterPolicy p : values()) {
            if (p.id == id) return p;
        }
        return Adjust;
    }
}
