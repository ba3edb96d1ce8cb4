package support;

import work.WorkRuntime;

/** Stand-in for androidx.work's cancel-work helper. */
public final class Results {
    private Results() {
    }

    /** Cancels the work with this id in the runtime. */
    public static void handleWorkId(WorkRuntime runtime, String workSpecId) {
        runtime.cancel(workSpecId);
    }
}
