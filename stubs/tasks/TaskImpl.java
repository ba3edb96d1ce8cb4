package tasks;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

/**
 * Stand-in for Play services' task implementation: it completes once (with a result, an exception
 * or a cancellation), and each queued entry runs once on its executor, whether it was queued before
 * or after completion.
 */
public final class TaskImpl extends Task {
    public final Object lock = new Object();
    public final Queue<ContinuationEntry> listenerQueue = new ConcurrentLinkedQueue<>();
    public boolean complete;
    private boolean canceled;
    private Object result;
    private Exception exception;

    @Override
    public boolean isSuccessful() {
        synchronized (lock) {
            return complete && !canceled && exception == null;
        }
    }

    /**
     * Returns the stored value, null while unfinished, failed or cancelled, where Play services'
     * getResult throws instead.
     */
    @Override
    public Object getResult() {
        synchronized (lock) {
            return result;
        }
    }

    @Override
    public Exception getException() {
        synchronized (lock) {
            return exception;
        }
    }

    public boolean trySetResult(Object value) {
        return finish(value, null, false);
    }

    public boolean trySetException(Exception e) {
        return finish(null, e, false);
    }

    public boolean trySetCanceled() {
        return finish(null, null, true);
    }

    private boolean finish(Object value, Exception e, boolean cancel) {
        synchronized (lock) {
            if (complete) {
                return false;
            }
            complete = true;
            result = value;
            exception = e;
            canceled = cancel;
        }
        flushIfComplete();
        return true;
    }

    public void flushIfComplete() {
        synchronized (lock) {
            if (!complete) {
                return;
            }
        }
        ContinuationEntry entry;
        while ((entry = listenerQueue.poll()) != null) {
            entry.onComplete(this);
        }
    }

    public TaskImpl addOnSuccessListener(Executor executor, SuccessListener listener) {
        listenerQueue.add(new ContinuationEntry(executor::execute, task -> {
            if (task.isSuccessful()) {
                listener.onSuccess(task.getResult());
            }
        }, new TaskImpl()));
        flushIfComplete();
        return this;
    }

    public TaskImpl addOnCompleteListener(Executor executor, TaskCompleteListener listener) {
        listenerQueue.add(new ContinuationEntry(executor::execute, listener::onTaskComplete, new TaskImpl()));
        flushIfComplete();
        return this;
    }

    /** The listener runs on the main thread; it is not called for a cancelled task. */
    public TaskImpl addOnFailureListener(FailureListener listener) {
        listenerQueue.add(new ContinuationEntry(TaskExecutors.DEFAULT, task -> {
            if (task.getException() != null) {
                listener.onFailure(task.getException());
            }
        }, new TaskImpl()));
        flushIfComplete();
        return this;
    }
}
