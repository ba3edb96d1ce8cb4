package androidx.lifecycle;

/** Stand-in for androidx.lifecycle's ProcessLifecycleOwner: started and resumed counts, pause and stop sent, its registry. */
public class ProcessLifecycleOwner {
    /** Started activities. */
    public int startedCounter;
    /** Resumed activities. */
    public int resumedCounter;
    /** ON_PAUSE sent. */
    public boolean pauseSent;
    /** ON_STOP sent. */
    public boolean stopSent;
    public final LifecycleRegistry registry = new LifecycleRegistry();
}
