package androidx.lifecycle;

/** Stand-in for androidx.lifecycle's Lifecycle.Event. */
public enum o_2 {
    ON_PAUSE,
    ON_STOP
}
