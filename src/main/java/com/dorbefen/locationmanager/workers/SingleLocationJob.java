/*
 * Runs one location request as WorkManager work and turns its outcome into an event-bus post and a
 * work result. enqueue stores the action and the caller's data as input and schedules expedited
 * unique work. startWork hands a completer to attachCompleter, which runs runSuspended to read and
 * check the inputs and ask the location client for a current fix. The success listener, the
 * failure listener and each fallback branch end in emitLocation, which posts the result and
 * finishes with Success. onStopped cancels the request and finishes with Failure. The finished
 * flag lets only the first completion reach the completer.
 */
package com.dorbefen.locationmanager.workers;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.Context;
import android.location.Location;
import android.os.WorkSource;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ForegroundInfo;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.OutOfQuotaPolicy;
import androidx.work.WorkRequest;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkContinuationImpl;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;

import app.callback.CallbackAdapter;

import com.dorbefen.locationmanager.core.ForegroundNotification;
import com.dorbefen.locationmanager.event.SingleLocationResult;
import com.dorbefen.locationmanager.logger.TSLog;
import com.dorbefen.locationmanager.util.TSEventBus;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.common.util.concurrent.ListenableFuture;

import future.SettableResult;

import java.util.concurrent.atomic.AtomicBoolean;

import app.location.LocationClient;
import checks.Preconditions;
import checks.RequestValueChecks;
import locationapi.CurrentLocationRequest;
import locationapi.LocationProviderClient;
import services.GeofenceMonitorProvider;
import tasks.SuccessListener;
import tasks.TaskExecutors;
import tasks.TaskImpl;
import text.NumberedName;

import workutil.WorkHelpers;

/**
 * A WorkManager job that requests a single location via getCurrentLocation(). When no location is
 * delivered it falls back to the last known location, provided it is not older than the allowed age,
 * and emits the result (or null) on the event bus.
 */
public class SingleLocationJob extends ListenableWorker {

    public static final String KEY_ACTION = "action";
    public static final String KEY_PRIORITY = "priority";
    public static final String KEY_GRANULARITY = "granularity";
    public static final String KEY_MAX_UPDATE_AGE_MS = "maxUpdateAgeMs";
    public static final String KEY_DURATION_MS = "durationMs";
    public static final String KEY_FALLBACK_MAX_AGE_MS = "fallbackMaxAgeMs";

    // Constructor
    public SingleLocationJob(Context context, WorkerParameters params) {
        super(context, params);
    }

    /**
     * attachCompleter sets this before runSuspended starts. finish reads it, so a completion that
     * arrives while it is still null is dropped.
     */
    public SettableResult callback;
    /**
     * Its token is passed to getCurrentLocation, and onStopped completes it to cancel that
     * request.
     */
    public final CancellationTokenSource cancelSource = new CancellationTokenSource();

    // Enqueue
    public static void enqueue(Context context, int action, @Nullable Data input) {
        Data.Builder dataBuilder = new Data.Builder(2);
        // The action is written first, so an "action" key in input overrides it when putAll copies
        // the caller's values.
        dataBuilder.values.put(KEY_ACTION, action);
        if (input != null) {
            dataBuilder.putAll(input.values);
        }

        Data inputData = dataBuilder.build();
        OneTimeWorkRequest.Builder request = new OneTimeWorkRequest.Builder(SingleLocationJob.class);
        // out-of-quota policy and input data are written to the work spec directly
        WorkSpec workSpec = request.workSpec;
        // If the expedited quota is exhausted, the out-of-quota policy set below runs the work as
        // ordinary work instead of rejecting it.
        workSpec.expedited = true;
        workSpec.outOfQuotaPolicy = OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST;
        workSpec.input = inputData;
        WorkRequest req = request.build();
        // REPLACE means that enqueuing again under the same unique name cancels any unfinished job
        // with that name. A running job then gets onStopped and finishes with Failure.
        new WorkContinuationImpl(WorkManagerImpl.getInstance(context), NumberedName.of(action, "single-location:"), ExistingWorkPolicy.REPLACE, WorkHelpers.listOf(req)).enqueue();
    }

    /**
     * Guards finish so that only the first of emitLocation and onStopped sets the work result.
     */
    public final AtomicBoolean finished = new AtomicBoolean(false);

    // Start work
    @NonNull
    @Override
    public ListenableFuture startWork() {
        return CallbackToFutureAdapter.getFuture(new CallbackAdapter(0, this));
    }

    public Object attachCompleter(SettableResult completer) {
        callback = completer;
        runSuspended();
        // The returned string names the action and the work id and is only descriptive. The real
        // result arrives later through finish.
        return "[SingleLocationJob action=" + getInputData().getInt(KEY_ACTION, 0) + " workId=" + getId() + "]";
    }

    @SuppressLint("MissingPermission")
    public final void runSuspended() {
        Data inputData = getInputData();
        int action = inputData.getInt(KEY_ACTION, 0);
        // This value is not range-checked. Zero or a negative value disables the last-location
        // fallback in fallbackToLastLocation.
        long fallbackMaxAge = inputData.getLong(KEY_FALLBACK_MAX_AGE_MS, DEFAULT_FALLBACK_MAX_AGE_MS);
        // Each input falls back to a Defaults constant when absent. Priority and granularity go
        // through RequestValueChecks, maxUpdateAgeMillis may be 0 but not negative, and
        // durationMillis must be positive (the default is 30,000 ms).
        final int priority = inputData.getInt(KEY_PRIORITY, DEFAULT_PRIORITY);
        RequestValueChecks.checkPriority(priority);
        final int granularity = inputData.getInt(KEY_GRANULARITY, DEFAULT_GRANULARITY);
        RequestValueChecks.checkGranularity(granularity);
        final long maxUpdateAgeMillis = inputData.getLong(KEY_MAX_UPDATE_AGE_MS, DEFAULT_MIN_AGE_MS);
        Preconditions.checkArgument("maxUpdateAgeMillis must be greater than or equal to 0", maxUpdateAgeMillis >= 0L);
        final long durationMillis = inputData.getLong(KEY_DURATION_MS, DEFAULT_DURATION_MS);
        Preconditions.checkArgument("durationMillis must be greater than 0", durationMillis > 0L);

        final CurrentLocationRequest currentLocationRequest = new CurrentLocationRequest(maxUpdateAgeMillis, granularity, priority,
                durationMillis, false, 0,
                new WorkSource(null), null );

        LocationClient locationClient = GeofenceMonitorProvider.getClient(this.getApplicationContext());
        try {
            // Listeners are attached after the call returns. The success value may be null, and
            // onLocationResult routes a null to the fallback just as it does a failure.
            TaskImpl locTask = locationClient.getCurrentLocation(currentLocationRequest, this.cancelSource.token);
           locTask.addOnSuccessListener(TaskExecutors.DEFAULT, (SuccessListener) s ->
               onLocationResult(action, inputData, locationClient, fallbackMaxAge, (Location) s));
            locTask.addOnFailureListener(e ->
                onCurrentLocationFailure(locationClient, action, fallbackMaxAge, inputData, e));
        } catch (SecurityException e) {
            TSLog.logger.error(TSLog.error("SingleLocationJob SecurityException: " + e.getMessage()));
            // A synchronous SecurityException goes straight to the fallback. If getLastLocation
            // throws as well, a null location is emitted.
            fallbackToLastLocation(locationClient, action, fallbackMaxAge, inputData);
        }
    }



    public final void onLocationResult(int action, Data inputData, LocationProviderClient locationClient, long fallbackMaxAge, Location location) {

        if (location != null) {
            emitLocation(action, location, inputData);
        } else {
            fallbackToLastLocation(locationClient, action, fallbackMaxAge, inputData);
        }
    }

    public final void onCurrentLocationFailure(LocationProviderClient locationClient, int action, long fallbackMaxAge, Data inputData, Exception e) {

        TSLog.logger.warn(TSLog.warn("SingleLocationJob: getCurrentLocation failure: " + e.getMessage()));
        fallbackToLastLocation(locationClient, action, fallbackMaxAge, inputData);
    }

    // Fallback
    @SuppressLint("MissingPermission")
    public final void fallbackToLastLocation(LocationProviderClient locationClient, int action, long maxAge, Data inputData) {

        // Zero or negative maxAge disables the fallback entirely, so no last-location query is
        // made.
        if (maxAge <= 0) {
            TSLog.logger.warn(TSLog.warn("SingleLocationJob: fallback disabled; emitting null location"));
            emitLocation(action, null, inputData);
            return;
        }

        try {
            TaskImpl task = ((LocationClient) locationClient).getLastLocation();
           task.addOnSuccessListener(TaskExecutors.DEFAULT, (SuccessListener) result -> {
               Location last = (Location) result;
               if (last == null) {
                   TSLog.logger.warn(TSLog.warn("SingleLocationJob: getLastLocation null"));
                   emitLocation(action, null, inputData);
                   return;
               }

               // Example: with the default maxAge of 60,000 ms, a fix taken 90,000 ms ago gives
               // ageMs 90,000, which is greater than maxAge. It is logged as "age=90s > 60s" and
               // replaced by null, while a 45,000 ms old fix is emitted. Integer division
               // truncates the logged seconds.
               long ageMs = System.currentTimeMillis() - last.getTime();
               if (ageMs > maxAge) {
                   TSLog.logger.warn(TSLog.warn(
                           "SingleLocationJob: getLastLocation stale " +
                                   "(age=" + (ageMs / 1000L) + "s > " + (maxAge / 1000L) + "s)"));
                   emitLocation(action, null, inputData);
                   return;
               }

               emitLocation(action, last, inputData);
           });

           task.addOnFailureListener(e -> {
               TSLog.logger.error(TSLog.error("SingleLocationJob: getLastLocation failure: " + e.getMessage()));
               emitLocation(action, null, inputData);
           });
        } catch (SecurityException e) {
            TSLog.logger.error(TSLog.error("SingleLocationJob: getLastLocation SecurityException: " + e.getMessage()));
            emitLocation(action, null, inputData);
        }
    }

    // Emit
    public final void emitLocation(int action, @Nullable Location location, Data inputData) {
        TSEventBus.get().emit("singleLocation", new SingleLocationResult(action, location, inputData));
        // Success is reported even when location is null, so consumers learn of a missing fix only
        // from the event, not from the work result.
        finish(new Result.Success());
    }

    // Stopped
    @Override
    public void onStopped() {
        // cancel the pending current-location request
        ((TaskImpl) cancelSource.token.argument).trySetResult(null);
        // If emitLocation has already finished the work, the finished flag makes this a no-op, so
        // a stop after delivery cannot turn Success into Failure.
        finish(new Result.Failure());
    }

    // Finish
    public final void finish(Result result) {
        if (finished.compareAndSet(false, true)) {
            SettableResult cb = callback;
            if (cb != null) {
                try {
                    // Exceptions from set are swallowed, so a late finish cannot throw out of a
                    // listener callback.
                    cb.set(result);
                } catch (Throwable ignored) {}
            }
        }
    }

    // Defaults
    public static final int DEFAULT_PRIORITY = 100;
    public static final int DEFAULT_GRANULARITY = 2;
    public static final long DEFAULT_MIN_AGE_MS = 0L;
    public static final long DEFAULT_DURATION_MS = 30_000L;
    public static final long DEFAULT_FALLBACK_MAX_AGE_MS = 60_000L;

    @NonNull
    @Override
    public ListenableFuture getForegroundInfoAsync() {
        Notification notification = ForegroundNotification.build(getApplicationContext());
        return CallbackToFutureAdapter.getFuture(callback -> {
            // Supplies the notification WorkManager uses when it runs this expedited job as a
            // foreground service. The notification id is the same for every job of this class.
            callback.set(new ForegroundInfo(9942_585, notification, 0));
            return "SingleLocationJob.getForegroundInfoAsync";
        });
    }
}
