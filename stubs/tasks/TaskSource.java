package tasks;

import actions.SwitchAction;

/**
 * Stand-in for Play services' TaskCompletionSource: the producer side of a task. Made with a
 * cancellation token, its task is cancelled when the token is.
 */
public final class TaskSource {
    public final TaskImpl task = new TaskImpl();

    public TaskSource() {
    }

    public TaskSource(SwitchAction cancellationToken) {
        ((TaskImpl) cancellationToken.argument).addOnSuccessListener(Runnable::run, result -> task.trySetCanceled());
    }

    public void setResult(Object result) {
        if (!task.trySetResult(result)) {
            throw new IllegalStateException("Task is already complete");
        }
    }

    public void setException(Exception e) {
        if (!task.trySetException(e)) {
            throw new IllegalStateException("Task is already complete");
        }
    }
}
