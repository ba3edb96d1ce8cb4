package tasks;

/**
 * Stand-in for Play services' OnCanceledListener.
 */
public interface TaskCancelListener {
    void onTaskCanceled();
}
