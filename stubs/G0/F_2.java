package G0;

/** Stand-in for androidx.work's OutOfQuotaPolicy. */
public enum F_2 {
    RUN_AS_NON_EXPEDITED_WORK_REQUEST
}
