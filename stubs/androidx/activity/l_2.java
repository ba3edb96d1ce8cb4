package androidx.activity;

/** Stand-in for androidx.activity's fully-drawn executor: the task waiting for the next draw. */
public class l_2 {
    public Runnable b;
}
