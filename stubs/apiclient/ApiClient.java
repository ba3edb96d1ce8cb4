package apiclient;

import android.app.Activity;
import android.content.Context;

import shared.Api;
import taskcalls.TaskCall;
import tasks.TaskExecutors;
import tasks.TaskImpl;
import tasks.TaskSource;

/**
 * Stand-in for Play services' GoogleApi, and the seam of the Play services stand-in: execute runs
 * each call against the service client that the API's builder gives (for location, the device
 * stand-in app.location.LocationServiceClient), on one executor, the main thread, in order. The
 * activity may be null.
 */
public class ApiClient {
    public final Context context;
    public final Api api;

    /**
     * Ignores activity, options and settings, which GoogleApi uses.
     */
    public ApiClient(Context context, Activity activity, Api api, ApiOptions options, ApiSettings settings) {
        this.context = context.getApplicationContext();
        this.api = api;
    }

    /** Kind 0 is a read, 1 a write. A RuntimeException of the call fails the task. */
    public TaskImpl execute(int kind, TaskCall taskCall) {
        final TaskSource source = new TaskSource();
        TaskExecutors.DEFAULT.execute(() -> {
            try {
                taskCall.call.accept(api.builder.build(context), source);
            } catch (RuntimeException e) {
                source.task.trySetException(e);
            }
        });
        return source.task;
    }
}
