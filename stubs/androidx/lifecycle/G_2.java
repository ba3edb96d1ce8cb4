package androidx.lifecycle;

/** Stand-in for androidx.lifecycle's ProcessLifecycleOwner: started and resumed counts, pause and stop sent, its registry. */
public class G_2 {
    /** Started activities. */
    public int a;
    /** Resumed activities. */
    public int b;
    /** ON_PAUSE sent. */
    public boolean c;
    /** ON_STOP sent. */
    public boolean d;
    public final x_2 f = new x_2();
}
