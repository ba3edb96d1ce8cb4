package androidx.lifecycle;

/** Stand-in for androidx.lifecycle's Lifecycle: its Event. */
public abstract class Lifecycle {
    /** Stand-in for androidx.lifecycle's Lifecycle.Event. */
    public enum Event {
        /**
         * Only ON_PAUSE and ON_STOP, where androidx has seven events.
         */
        ON_PAUSE,
        ON_STOP
    }
}
