package G0;

import android.content.Context;

import androidx.work.Data;
import androidx.work.WorkerParameters;

import future.SettableResult;

import java.util.UUID;

/** Stand-in for androidx.work's ListenableWorker: a worker that the work runtime builds and starts. */
public abstract class w_2 {
    private final Context appContext;
    private final WorkerParameters params;
    private volatile boolean stopped;

    public w_2(Context context, WorkerParameters params) {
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

    /** Starts the work; the returned future completes with a v_2 result. */
    public abstract U1.a_2 startWork();

    /** The notification that expedited work shows while it runs; a worker without one fails it. */
    public U1.a_2 getForegroundInfoAsync() {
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
}
