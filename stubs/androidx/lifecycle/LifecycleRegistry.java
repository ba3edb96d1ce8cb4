package androidx.lifecycle;

/** Stand-in for androidx.lifecycle's LifecycleRegistry: the last lifecycle event handled. */
public class LifecycleRegistry {
    public Lifecycle.Event lastEvent;

    /**
     * Only records the event, whereas androidx also moves its state and notifies observers.
     */
    public void handleLifecycleEvent(Lifecycle.Event event) {
        lastEvent = event;
    }
}
