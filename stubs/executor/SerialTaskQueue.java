package executor;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/** Stand-in for an outside serial executor: runs queued tasks one after another on its executor. */
public class SerialTaskQueue {
    public final Executor executor;
    public final ArrayDeque<Runnable> tasks = new ArrayDeque<>();

    public SerialTaskQueue(Executor executor) {
        this.executor = executor;
    }

    /** Starts the next queued task, if any. */
    public synchronized void scheduleNext() {
        Runnable next = tasks.poll();
        if (next != null) {
            executor.execute(next);
        }
    }
}
