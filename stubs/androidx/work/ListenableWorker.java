package androidx.work;

import android.content.Context;

import com.google.common.util.concurrent.ListenableFuture;

import future.SettableResult;

import java.util.UUID;

/** Stand-in for androidx.work's ListenableWorker: a worker that the work runtime builds and starts. */
public abstract class ListenableWorker {
    private final Context appContext;
    private final WorkerParameters params;
    private volatile boolean stopped;

    /**
     * androidx.work throws IllegalArgumentException on a null context or parameters; this stub
     * takes them.
     */
    public ListenableWorker(Context context, WorkerParameters params) {
        this.appContext = context;
        this.params = params;
    }

    public Context getApplicationContext() {
        return appContext;
    }

    public Data getInputData() {
        return params.inputData;
    }

    public UUID getId() {
        return params.id;
    }

    /** Starts the work; the returned future completes with a Result. */
    public abstract ListenableFuture startWork();

    /** The notification that expedited work shows while it runs; a worker without one fails it. */
    public ListenableFuture getForegroundInfoAsync() {
        SettableResult result = new SettableResult();
        result.setError(new IllegalStateException("Expedited work needs getForegroundInfoAsync()"));
        return result;
    }

    /** Told once when the runtime stops the work before it ends. */
    public void onStopped() {
    }

    /** Called by the runtime: marks the worker stopped and tells it through onStopped, once. */
    public final void stop() {
        if (!stopped) {
            stopped = true;
            onStopped();
        }
    }

    /** Stand-in for androidx.work's ListenableWorker.Result: how a piece of work ended. */
    public abstract static class Result {
        /** Stand-in for androidx.work's Result.success(). */
        public static class Success extends Result {
        }

        /** Stand-in for androidx.work's Result.failure(). */
        public static class Failure extends Result {
        }
    }
}
