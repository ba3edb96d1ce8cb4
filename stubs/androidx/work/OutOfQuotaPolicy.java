package androidx.work;

/** Stand-in for androidx.work's OutOfQuotaPolicy. */
public enum OutOfQuotaPolicy {
    /**
     * DROP_WORK_REQUEST, in androidx.work, is absent.
     */
    RUN_AS_NON_EXPEDITED_WORK_REQUEST
}
