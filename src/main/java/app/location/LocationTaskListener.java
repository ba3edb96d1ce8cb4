/*
 * Copies the outcome of a finished service task into a separate TaskSource, as a result, an
 * exception or a cancellation. It uses try-style setters, so whichever completion arrives first
 * wins.
 */
package app.location;

import android.location.Location;

import tasks.Task;
import tasks.TaskCallback;
import tasks.TaskCancelListener;
import tasks.TaskCompleteListener;
import tasks.TaskSource;

public final class LocationTaskListener implements TaskCallback, TaskCompleteListener, TaskCancelListener
{
    public final TaskSource completionSource;

    public LocationTaskListener(final TaskSource completionSource) {
        this.completionSource = completionSource;
    }

    @Override
    public final void onTaskResult(final Task task) {
        if (task.isSuccessful()) {
            final Location location = (Location)task.getResult();
            // trySetResult and trySetException are used because the token may already have
            // completed the source; a second completion is ignored instead of throwing.
            this.completionSource.task.trySetResult(location);
        }
        else {
            final Exception exception = task.getException();
            // getClass is called only to throw NullPointerException early if a failed task reports
            // no exception.
            exception.getClass();
            this.completionSource.task.trySetException(exception);
        }
    }

    @Override
    public final void onTaskComplete(final Task task) {
        // A successful task is ignored by this callback; only onTaskResult copies a result.
        if (!task.isSuccessful()) {
            final Exception exception = task.getException();
            exception.getClass();
            this.completionSource.task.trySetException(exception);
        }
    }

    @Override
    public final void onTaskCanceled() {
        // Cancellation of the service task becomes cancellation of the caller's task, unless that
        // task is already complete.
        this.completionSource.task.trySetCanceled();
    }
}
