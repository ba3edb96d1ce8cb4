package results;

import com.google.android.gms.common.api.Status;

import tasks.TaskSource;

/**
 * Stand-in for Play services' TaskUtil: a successful status sets the value, any other fails the task.
 */
public final class TaskResults {
    private TaskResults() {
    }

    public static void complete(Status status, Object value, TaskSource source) {
        if (status.isSuccess()) {
            source.setResult(value);
        } else {
            // Fails with IllegalStateException here, where Play services fails with an
            // ApiException built from the status.
            source.setException(new IllegalStateException("status " + status.code + (status.message == null ? "" : ": " + status.message)));
        }
    }
}
