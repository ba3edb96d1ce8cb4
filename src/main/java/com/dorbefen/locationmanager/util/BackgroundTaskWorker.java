package com.dorbefen.locationmanager.util;

import com.dorbefen.locationmanager.adapter.BackgroundGeolocation;

import future.SettableResult;

/** Runs a library task as background work, completing its future when done. */
public final class BackgroundTaskWorker {
    public final Runnable task;

    public BackgroundTaskWorker(Runnable task) {
        this.task = task;
    }

    /** Attaches the work's completer (CallbackAdapter 4): the task runs on the thread pool. */
    public Object attachCompleter(SettableResult completer) {
        BackgroundGeolocation.getThreadPool().execute(() -> {
            try {
                task.run();
                // Set only after run returns normally. Any Throwable, Errors included, completes
                // the future with the failure instead.
                completer.set(null);
            } catch (Throwable error) {
                completer.setError(error);
            }
        });
        // Returns at once, before the task has run on the pool.
        return "BackgroundTaskWorker";
    }
}
