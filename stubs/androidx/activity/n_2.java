package androidx.activity;

/** Stand-in for androidx.activity's FullyDrawnReporter: reports the activity fully drawn, once. */
public class n_2 {
    public Runnable report;
    public boolean reported;

    public static void a(n_2 reporter) {
        synchronized (reporter) {
            if (reporter.reported) {
                return;
            }
            reporter.reported = true;
        }
        if (reporter.report != null) {
            reporter.report.run();
        }
    }
}
