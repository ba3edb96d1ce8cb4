package tasks;

/**
 * Stand-in for Play services' Continuation: called with a completed task.
 */
public interface TaskCallback {
    void onTaskResult(Task task);
}
