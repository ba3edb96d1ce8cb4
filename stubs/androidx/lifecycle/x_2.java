package androidx.lifecycle;

/** Stand-in for androidx.lifecycle's LifecycleRegistry: the last lifecycle event handled. */
public class x_2 {
    public o_2 lastEvent;

    public void e(o_2 event) {
        lastEvent = event;
    }
}
