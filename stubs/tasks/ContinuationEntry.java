package tasks;

import concurrent.TaskExecutor;

/**
 * Stand-in for Play services' continuation listener: once the task completes, the callback runs on
 * the executor, and then the continuation task completes.
 */
public final class ContinuationEntry {
    private final TaskExecutor executor;
    private final TaskCallback callback;
    private final TaskImpl continuation;

    public ContinuationEntry(TaskExecutor executor, TaskCallback callback, TaskImpl continuation) {
        this.executor = executor;
        this.callback = callback;
        this.continuation = continuation;
    }

    void onComplete(final Task task) {
        executor.execute(() -> {
            callback.onTaskResult(task);
            continuation.trySetResult(null);
        });
    }
}
