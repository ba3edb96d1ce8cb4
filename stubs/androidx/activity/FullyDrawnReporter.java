package androidx.activity;

/** Stand-in for androidx.activity's FullyDrawnReporter: reports the activity fully drawn, once. */
public class FullyDrawnReporter {
    public Runnable report;
    public boolean reported;

    public static void reportOnce(FullyDrawnReporter reporter) {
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
