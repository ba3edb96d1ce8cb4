package androidx.activity;

/** Stand-in for androidx.activity's ReportFullyDrawnExecutorImpl (the fully-drawn executor): the task waiting for the next draw. */
public class ReportFullyDrawnExecutorImpl {
    public Runnable runnable;
}
