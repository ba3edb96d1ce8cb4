package androidx.work;

/** Stand-in for androidx.work's ExistingWorkPolicy. */
public enum ExistingWorkPolicy {
    /**
     * Only REPLACE, whereas androidx also has KEEP, APPEND and APPEND_OR_REPLACE.
     */
    REPLACE
}
