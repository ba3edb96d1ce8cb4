/*
 * Client for the location and activity recognition services that wraps each operation as a remote
 * call and returns a TaskImpl for its outcome. Each operation method fills a TaskCallBuilder with
 * a RemoteCall object and a numeric method key, then passes the built call to execute. The first
 * argument is 0 for getCurrentLocation and getLastLocation and 1 for the rest. getCurrentLocation
 * also validates its cancellation token up front and, when one is given, returns a separate task
 * fed from the service task by a LocationTaskListener.
 */
package app.location;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;

import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationRequest;

import java.util.List;

import actions.SwitchAction;
import apiclient.ApiClient;
import apiclient.ApiOptions;
import apiclient.ApiSettings;
import checks.Preconditions;
import clientbuilders.ClientBuilder;
import concurrent.TaskExecutor;
import features.ClientKey;
import locationapi.CurrentLocationRequest;
import locationapi.LocationProviderClient;
import requests.ActivityUpdatesCall;
import requests.UpdateRequestCall;
import shared.Api;
import shared.RequestCall;
import shared.TokenCall;
import taskcalls.TaskCallBuilder;
import tasks.ContinuationEntry;
import tasks.TaskExecutors;
import tasks.TaskImpl;
import tasks.TaskSource;

public final class LocationClient extends ApiClient implements LocationProviderClient
{
    public static final Api ACTIVITY_RECOGNITION_API;
    public static final Api LOCATION_API;

    static {
        // Both Api descriptors share ClientKey(14) and differ only in name and ClientBuilder
        // argument.
        ACTIVITY_RECOGNITION_API = new Api("ActivityRecognition.API", new ClientBuilder(1), new ClientKey(14));
        LOCATION_API = new Api("LocationServices.API", new ClientBuilder(2), new ClientKey(14));
    }

    public TaskImpl addGeofences(final GeofencingRequest request, final PendingIntent pendingIntent) {
        final TaskCallBuilder builder = TaskCallBuilder.builder();
        builder.call = new RequestCall(request, pendingIntent, 12);
        builder.methodKey = 2424;
        return this.execute(1, builder.build());
    }

    public TaskImpl requestActivityUpdates(final long intervalMillis, final PendingIntent pendingIntent) {
        final TaskCallBuilder builder = TaskCallBuilder.builder();
        builder.call = new ActivityUpdatesCall(intervalMillis, pendingIntent);
        builder.methodKey = 2405;
        return this.execute(1, builder.build());
    }

    public TaskImpl removeActivityUpdates(final PendingIntent pendingIntent) {
        final TaskCallBuilder builder = TaskCallBuilder.builder();
        // Type 0 selects the ActivityServiceClient branch of PendingIntentRemoveOp;
        // removeGeofences uses type 1 for the geofence branch.
        builder.call = new PendingIntentRemoveOp(0, pendingIntent);
        builder.methodKey = 2406;
        return this.execute(1, builder.build());
    }

    public TaskImpl getCurrentLocation(final CurrentLocationRequest request, final SwitchAction cancellationToken) {
        // A token whose task has already completed is rejected by checkArgument before any call is
        // built, so it never reaches the service.
        if (cancellationToken != null) {
            final TaskImpl tokenTask = (TaskImpl)cancellationToken.argument;
            boolean alreadyComplete;
            // The flag is read under the task's own lock so the check sees a value consistent with
            // a concurrent completion.
            synchronized (tokenTask.lock) {
                alreadyComplete = tokenTask.complete;
            }
            Preconditions.checkArgument("cancellationToken may not be already canceled", !alreadyComplete);
        }
        final TaskCallBuilder builder = TaskCallBuilder.builder();
        final int callKind = 13;
        builder.call = new TokenCall(request, cancellationToken, callKind, false);
        builder.methodKey = 2415;
        TaskImpl task = this.execute(0, builder.build());
        // With a token, the caller receives completionSource.task, which the token-backed source
        // or the listener copying the service task's outcome may complete; without a token the
        // service task itself is returned.
        if (cancellationToken != null) {
            final TaskSource completionSource = new TaskSource(cancellationToken);
            final LocationTaskListener listener = new LocationTaskListener(completionSource);
            final TaskExecutor executor = TaskExecutors.DEFAULT;
            final TaskImpl continuationTask = new TaskImpl();
            final ContinuationEntry entry = new ContinuationEntry(executor, listener, continuationTask);
            // Queuing the entry and then calling flushIfComplete covers a service task that had
            // already finished, so the listener still runs.
            task.listenerQueue.add(entry);
            task.flushIfComplete();
            task = completionSource.task;
        }
        return task;
    }

    public TaskImpl getLastLocation() {
        final TaskCallBuilder builder = TaskCallBuilder.builder();
        builder.call = LocationFactory.DEFAULT;
        builder.methodKey = 2414;
        return this.execute(0, builder.build());
    }

    public TaskImpl removeGeofencesById(final List list) {
        final TaskCallBuilder builder = TaskCallBuilder.builder();
        builder.call = new SwitchAction(11, list);
        builder.methodKey = 2425;
        return this.execute(1, builder.build());
    }

    /**
     * Shares method key 2425 with removeGeofencesById and differs only in its RemoteCall; the task
     * from execute is not returned.
     */
    public void removeGeofences(final PendingIntent pendingIntent) {
        final TaskCallBuilder builder = TaskCallBuilder.builder();
        builder.call = new PendingIntentRemoveOp(1, pendingIntent);
        builder.methodKey = 2425;
        this.execute(1, builder.build());
    }

    public TaskImpl removeLocationUpdates(final PendingIntent pendingIntent) {
        final TaskCallBuilder builder = TaskCallBuilder.builder();
        // Type 1 takes the default, LocationServiceClient branch of PendingIntentRequestOp; type 0
        // is its activity-service branch.
        builder.call = new PendingIntentRequestOp(1, pendingIntent);
        builder.methodKey = 2418;
        return this.execute(1, builder.build());
    }

    public TaskImpl requestLocationUpdates(final LocationRequest locationRequest, final PendingIntent pendingIntent) {
        final TaskCallBuilder builder = TaskCallBuilder.builder();
        builder.call = new UpdateRequestCall(pendingIntent, locationRequest);
        builder.methodKey = 2417;
        return this.execute(1, builder.build());
    }

    public LocationClient(final Context context, final Activity activity, final Api api, final ApiOptions options, final ApiSettings settings) {
        super(context, activity, api, options, settings);
    }
}
