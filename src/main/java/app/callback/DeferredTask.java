/*
 * Runs one deferred action chosen by an integer task id on three untyped arguments that the caller
 * stores at construction. The run method casts each argument to the type its branch expects, so a
 * caller must pair each task id with arguments of those types or run fails with
 * ClassCastException. In most offline map branches, the owning file source is deactivated before
 * the result or error callback runs, so the callback always sees a released source. Other branches
 * forward to geolocation, work scheduling, logging, emoji font loading, fragment effect and boot
 * handling code, and the instance keeps no mutable state between runs.
 */
package app.callback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.AnimationEffect;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.Operation;
import androidx.fragment.app.TransitionEffect;
import androidx.work.impl.WorkDatabase;

import com.dorbefen.locationmanager.BootReceiver;
import com.dorbefen.locationmanager.a.AuthorizationListener;
import com.dorbefen.locationmanager.adapter.BackgroundGeolocation;
import com.dorbefen.locationmanager.adapter.callback.TSCallback;
import com.dorbefen.locationmanager.adapter.callback.TSLocationCallback;
import com.dorbefen.locationmanager.event.EventManager;
import com.dorbefen.locationmanager.geofence.PolygonGeofencingProcessor;
import com.dorbefen.locationmanager.geofence.TSGeofence;
import com.dorbefen.locationmanager.http.TransistorAuthorizationToken;
import com.dorbefen.locationmanager.location.LocationAuthorization;
import com.dorbefen.locationmanager.location.TSLocationManager;
import com.dorbefen.locationmanager.logger.TSSQLiteAppender;
import com.dorbefen.locationmanager.service.FgsLaunchGate;

import emoji.EmojiConfig;
import emoji.FontMetadataLoader;
import emoji.LoadCallback;

import emojiconfig.EmojiConfigs;

import extras.WorkExtras;

import kotlin.jvm.functions.Function0;

import future.FutureHolder;
import future.SettableResult;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

import logging.TaskLogger;

import offline.CreateRegionCallback;
import offline.MergeRegionsCallback;
import offline.MetadataUpdateCallback;
import offline.RegionStatusCallback;
import offline.RegionTaskCallback;

import org.maplibre.android.net.ConnectivityReceiver;
import org.maplibre.android.offline.OfflineManager;
import org.maplibre.android.offline.OfflineRegion;
import org.maplibre.android.offline.OfflineRegionStatus;
import org.maplibre.android.storage.FileSource;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import scheduling.ProcessorRef;

import sqlite.SqlQuery;

import startup.ContextHolder;

import support.Results;

import work.CompletionListener;
import work.WorkProcessor;
import work.WorkRunner;
import work.WorkRuntime;
import work.WorkToken;

import workspec.WorkId;
import workspec.WorkSpecQueries;

import workutil.WorkIds;

/**
 * `Runnable` that performs one of several deferred actions on its three stored
 * arguments; the task id selects the action.
 */
public final class DeferredTask implements Runnable {
    /**
     * First argument: for the offline branches it is the manager or region whose file source is
     * released, and for the two cancellable branches it is the cancellation flag.
     */
    public final Object primary;
    public final Object secondary;
    public final Object tertiary;
    /**
     * Selects the branch in run; any value not matched by a case, including negative ones, falls
     * to the default boot handling branch.
     */
    public final int taskId;

    /**
     * Stores the arguments without checking their types, so a mismatch only shows up later when
     * run casts them.
     */
    public DeferredTask(Object primary, Object secondary, Object tertiary, int taskId) {
        this.taskId = taskId;
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
    }

    @Override
    public void run() {
        int taskId = this.taskId;
        // Only task 19 reads this flag; it keeps its default of true when reading the future
        // throws, so listeners are then told to reschedule.
        boolean reschedule = true;
        // Shared loop counter for the listener loop in task 19 and the id loop in task 23; each
        // run takes exactly one branch, so it always starts at zero.
        int index = 0;
        switch (taskId) {
            case 0:
                BackgroundGeolocation.doSetOdometer((TSLocationManager) primary, (Double) secondary, (TSLocationCallback) tertiary);
                return;
            case 1:
                OfflineManager offlineManager = (OfflineManager) primary;
                OfflineManager.FileSourceCallback callback = (OfflineManager.FileSourceCallback) secondary;
                String error = (String) tertiary;
                offlineManager.fileSource.deactivate();
                // Here the callback may be null: the file source is still deactivated and the
                // error is then simply not reported, whereas tasks 4 and 9 call their callback
                // unconditionally.
                if (callback != null) {
                    callback.onError(error);
                }
                return;
            case 2:
                OfflineManager createErrorManager = (OfflineManager) primary;
                CreateRegionCallback createCallback = (CreateRegionCallback) secondary;
                String createError = (String) tertiary;
                // A creation failure releases the connectivity receiver and the file source looked
                // up for the manager's context, rather than the manager's own fileSource field.
                ConnectivityReceiver.instance(createErrorManager.context).deactivate();
                FileSource.getInstance(createErrorManager.context).deactivate();
                createCallback.onError(createError);
                return;
            case 3:
                OfflineManager createManager = (OfflineManager) primary;
                CreateRegionCallback createDoneCallback = (CreateRegionCallback) secondary;
                OfflineRegion offlineRegion = (OfflineRegion) tertiary;
                // A successful creation releases the same two context-wide resources as the
                // failure branch before handing the new region to the callback.
                ConnectivityReceiver.instance(createManager.context).deactivate();
                FileSource.getInstance(createManager.context).deactivate();
                createDoneCallback.onCreate(offlineRegion);
                return;
            case 4:
                OfflineManager fileSourceManager = (OfflineManager) primary;
                OfflineManager.FileSourceCallback errorCallback = (OfflineManager.FileSourceCallback) secondary;
                String fileSourceError = (String) tertiary;
                fileSourceManager.fileSource.deactivate();
                errorCallback.onError(fileSourceError);
                return;
            case 5:
                OfflineManager listManager = (OfflineManager) primary;
                OfflineManager.ListOfflineRegionsCallback listOfflineRegionsCallback = (OfflineManager.ListOfflineRegionsCallback) secondary;
                OfflineRegion[] regions = (OfflineRegion[]) tertiary;
                listManager.fileSource.deactivate();
                // The regions array is passed on as received; an empty array still reaches onList
                // rather than onError.
                listOfflineRegionsCallback.onList(regions);
                return;
            case 6:
                OfflineManager listErrorManager = (OfflineManager) primary;
                OfflineManager.ListOfflineRegionsCallback listErrorCallback = (OfflineManager.ListOfflineRegionsCallback) secondary;
                String listError = (String) tertiary;
                listErrorManager.fileSource.deactivate();
                listErrorCallback.onError(listError);
                return;
            case 7:
                OfflineManager mergeErrorManager = (OfflineManager) primary;
                MergeRegionsCallback mergeCallback = (MergeRegionsCallback) secondary;
                String mergeError = (String) tertiary;
                mergeErrorManager.fileSource.deactivate();
                mergeCallback.onError(mergeError);
                return;
            case 8:
                OfflineManager mergeManager = (OfflineManager) primary;
                MergeRegionsCallback mergeDoneCallback = (MergeRegionsCallback) secondary;
                OfflineRegion[] mergedRegions = (OfflineRegion[]) tertiary;
                mergeManager.fileSource.deactivate();
                mergeDoneCallback.onMerge(mergedRegions);
                return;
            case 9:
                OfflineManager taskErrorManager = (OfflineManager) primary;
                OfflineManager.FileSourceCallback taskCallback = (OfflineManager.FileSourceCallback) secondary;
                String taskError = (String) tertiary;
                taskErrorManager.fileSource.deactivate();
                taskCallback.onError(taskError);
                return;
            case 10:
                OfflineRegion regionToDelete = (OfflineRegion) primary;
                RegionTaskCallback regionCallback = (RegionTaskCallback) secondary;
                String deleteError = (String) tertiary;
                // Marks the region as not deleted before reporting, so its flag matches the failed
                // delete that the callback is about to see.
                regionToDelete.isDeleted = false;
                regionToDelete.fileSource.deactivate();
                regionCallback.onError(deleteError);
                return;
            case 11:
                OfflineRegion statusErrorRegion = (OfflineRegion) primary;
                RegionStatusCallback statusCallback = (RegionStatusCallback) secondary;
                String statusError = (String) tertiary;
                statusErrorRegion.fileSource.deactivate();
                statusCallback.onError(statusError);
                return;
            case 12:
                OfflineRegion statusRegion = (OfflineRegion) primary;
                RegionStatusCallback statusResultCallback = (RegionStatusCallback) secondary;
                OfflineRegionStatus offlineRegionStatus = (OfflineRegionStatus) tertiary;
                statusRegion.fileSource.deactivate();
                statusResultCallback.onStatus(offlineRegionStatus);
                return;
            case 13:
                OfflineRegion updatedRegion = (OfflineRegion) primary;
                byte[] metadata = (byte[]) secondary;
                MetadataUpdateCallback updateCallback = (MetadataUpdateCallback) tertiary;
                // The metadata is stored on the region before the callback runs, so a callback
                // that reads the region sees the new bytes; unlike the other region branches, no
                // file source is deactivated here.
                updatedRegion.metadata = metadata;
                updateCallback.onUpdate(metadata);
                return;
            case 14:
                ((EventManager) primary).deliverTo((EventManager.ListenerList) secondary, tertiary);
                return;
            case 15:
                PolygonGeofencingProcessor.checkPolygon((Context) primary, (TSGeofence) secondary, (Location) tertiary);
                return;
            case 16:
                AtomicBoolean taskCancelled = (AtomicBoolean) primary;
                SettableResult result = (SettableResult) secondary;
                Function0 task = (Function0) tertiary;
                // A set cancellation flag skips the task entirely, which leaves the result neither
                // set nor failed.
                if (!taskCancelled.get()) {
                    try {
                        // Any Throwable from the task, errors included, is recorded on the result
                        // instead of escaping to the thread that runs this task.
                        result.set(task.invoke());
                        return;
                    } catch (Throwable e) {
                        result.setError(e);
                    }
                    return;
                }
                return;
            case 17:
                AtomicBoolean lambdaCancelled = (AtomicBoolean) primary;
                SettableResult lambdaResult = (SettableResult) secondary;
                Lambda lambda = (Lambda) tertiary;
                // Same pattern as task 16, except the task arrives as a Lambda and is cast back to
                // Function0 to be invoked.
                if (!lambdaCancelled.get()) {
                    try {
                        lambdaResult.set(((Function0) lambda).invoke());
                        return;
                    } catch (Throwable e) {
                        lambdaResult.setError(e);
                    }
                    return;
                }
                return;
            case 18:
                TransistorAuthorizationToken.destroyToken((String) primary, (Context) secondary, (TSCallback) tertiary);
                return;
            case 19:
                WorkProcessor processor = (WorkProcessor) primary;
                FutureHolder futureHolder = (FutureHolder) secondary;
                WorkRunner runner = (WorkRunner) tertiary;
                try {
                    if (false) {
                        throw new ExecutionException((Throwable) null);
                    }
                    // Blocks until the runner's future completes and unboxes its Boolean as the
                    // reschedule flag; for example, a future that yields false makes every
                    // listener receive false.
                    reschedule = (Boolean) futureHolder.future.get();
                } catch (InterruptedException | ExecutionException unused) {
                }
                // Runner removal, logging and listener notification run as one unit with respect
                // to any other code that synchronizes on the same processor lock.
                synchronized (processor.lock) {
                    WorkId workId = WorkIds.idOf(runner.workSpec);
                    String id = workId.id;
                    // The entry is removed only if it still maps to this runner, so a different
                    // runner already registered under the same id stays in place.
                    if (processor.getRunner(id) == runner) {
                        processor.removeRunner(id);
                    }
                    TaskLogger.get().log(WorkProcessor.TAG, WorkProcessor.class.getSimpleName() + " " + id + " executed; reschedule = " + reschedule);
                    ArrayList listeners = processor.listeners;
                    int listenerCount = listeners.size();
                    // Listeners are called in list order with the same work id and flag; for
                    // example, two listeners both get (id, true) when the future failed.
                    while (index < listenerCount) {
                        Object listener = listeners.get(index);
                        index++;
                        ((CompletionListener) listener).onCompleted(workId, reschedule);
                    }
                }
                return;
            case 20:
                ProcessorRef processorRef = (ProcessorRef) primary;
                WorkToken workToken = (WorkToken) secondary;
                WorkExtras workExtras = (WorkExtras) tertiary;
                // Starts the work on the processor held by the reference, passing the token and
                // extras through unchanged.
                processorRef.processor.startWork(workToken, workExtras);
                return;
            case 21:
                ((TSSQLiteAppender) primary).runAfterFlush((Runnable) secondary, (Runnable) tertiary);
                return;
            case 22:
                // The gate, context and pending broadcast result are passed through to the static
                // gated runner.
                FgsLaunchGate.runGated((FgsLaunchGate) primary, (Context) secondary, (BroadcastReceiver.PendingResult) tertiary);
                return;
            case 23:
                WorkDatabase workDatabase = (WorkDatabase) primary;
                String workName = (String) secondary;
                WorkRuntime workRuntime = (WorkRuntime) tertiary;
                WorkSpecQueries workSpecQueries = workDatabase.workSpecDao();
                // The getClass call throws NullPointerException when the DAO is null, before any
                // query is built.
                workSpecQueries.getClass();
                // The query takes one bound parameter, the work name, and returns the ids of work
                // specs linked to that name whose state is not in the listed set.
                SqlQuery query = SqlQuery.acquire(1, "SELECT id FROM workspec WHERE state NOT IN (2, 3, 5) AND id IN (SELECT work_spec_id FROM workname WHERE name=?)");
                query.bindString(1, workName);
                WorkDatabase queryDatabase = workSpecQueries.database;
                // The query runs directly on the calling thread, and this assertion is checked
                // first.
                queryDatabase.assertNotSuspendingTransaction();
                Cursor cursor = queryDatabase.query(query);
                ArrayList workSpecIds;
                try {
                    // The list is sized from the row count so it does not need to grow; an empty
                    // cursor gives an empty list, and then no id is handled.
                    workSpecIds = new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        workSpecIds.add(cursor.getString(0));
                    }
                } finally {
                    // The cursor is closed and the query released even when reading a row throws.
                    cursor.close();
                    query.release();
                }
                int idCount = workSpecIds.size();
                // Each returned id is handed to the runtime in query order, one call per id.
                while (index < idCount) {
                    Object workSpecId = workSpecIds.get(index);
                    index++;
                    Results.handleWorkId(workRuntime, (String) workSpecId);
                }
                return;
            case 24:
                ContextHolder contextHolder = (ContextHolder) primary;
                loading.Results results = (loading.Results) secondary;
                ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) tertiary;
                try {
                    // A null config means no font provider was found; that path throws so that the
                    // catch below reports it like any other failure.
                    EmojiConfig emojiConfig = EmojiConfigs.create(contextHolder.context);
                    if (emojiConfig != null) {
                        FontMetadataLoader fontLoader = (FontMetadataLoader) emojiConfig.loader;
                        // The pool is assigned under the loader's lock before loading starts, and
                        // the callback also receives the same pool.
                        synchronized (fontLoader.lock) {
                            fontLoader.executor = threadPoolExecutor;
                        }
                        emojiConfig.loader.load(new LoadCallback(results, threadPoolExecutor));
                        return;
                    }
                    throw new RuntimeException("EmojiCompat font provider not available on this device.");
                } catch (Throwable failure) {
                    // On any failure, including one thrown by load itself, the results receive the
                    // throwable and the pool is shut down.
                    results.onFailed(failure);
                    threadPoolExecutor.shutdown();
                    return;
                }
            case 25:
                ViewGroup viewGroup = (ViewGroup) primary;
                View view = (View) secondary;
                AnimationEffect fragmentEffect = (AnimationEffect) tertiary;
                // Fails fast with the given label if the container or the effect is null.
                Intrinsics.checkNotNull(viewGroup, "$container");
                Intrinsics.checkNotNull(fragmentEffect, "this$0");
                // The view transition on the container ends before the effect is marked complete
                // on its operation.
                viewGroup.endViewTransition(view);
                fragmentEffect.animationInfo.operation.completeEffect(fragmentEffect);
                return;
            case 26:
                Operation inOperation = (Operation) primary;
                Operation outOperation = (Operation) secondary;
                TransitionEffect transitionEffect = (TransitionEffect) tertiary;
                Fragment inFragment = inOperation.fragment;
                Fragment outFragment = outOperation.fragment;
                // The pop flag picks whose enter transition callback is read: the outgoing
                // fragment's on a pop, and the incoming fragment's otherwise.
                boolean isPop = transitionEffect.isPop;
                Intrinsics.checkNotNull(inFragment, "inFragment");
                Intrinsics.checkNotNull(outFragment, "outFragment");
                if (isPop) {
                    outFragment.getEnterTransitionCallback();
                    return;
                } else {
                    inFragment.getEnterTransitionCallback();
                    return;
                }
            case 27:
                // The context, the list and the listener are passed through unchanged to the
                // authorization request.
                LocationAuthorization.request((Context) primary, (ArrayList) secondary, (AuthorizationListener) tertiary);
                return;
            default:
                ((BootReceiver) primary).handleBoot((Context) secondary, (Intent) tertiary);
                return;
        }
    }

    /** Creates task 17, which sets the result of the lambda unless cancelled. */
    public DeferredTask(AtomicBoolean cancelled, SettableResult result, Function0 task) {
        // The id is fixed at 17, and the task is cast to Lambda, so a Function0 that is not a
        // Lambda fails here with ClassCastException rather than later in run.
        taskId = 17;
        this.primary = cancelled;
        this.secondary = result;
        tertiary = (Lambda) task;
    }
}
