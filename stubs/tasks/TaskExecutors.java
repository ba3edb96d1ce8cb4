package tasks;

import android.os.Handler;
import android.os.Looper;

import concurrent.TaskExecutor;

/**
 * Stand-in for Play services' TaskExecutors.
 */
public final class TaskExecutors {
    /** The main thread. */
    public static final TaskExecutor DEFAULT = command -> new Handler(Looper.getMainLooper()).post(command);

    private TaskExecutors() {
    }
}
