package trace;

import android.os.Build;

/** Stand-in for androidx's tracing gate: the API level that trace calls are checked against. */
public final class TraceState {
    public static final int level = Build.VERSION.SDK_INT;

    private TraceState() {
    }
}
