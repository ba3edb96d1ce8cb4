package G0;

/** Stand-in for androidx.work's ExistingWorkPolicy. */
public enum n_2 {
    REPLACE
}
