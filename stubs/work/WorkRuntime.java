package work;

import android.app.NotificationManager;
import android.content.Context;

import androidx.work.ExistingWorkPolicy;
import androidx.work.ForegroundInfo;
import androidx.work.ListenableWorker;
import androidx.work.WorkRequest;
import androidx.work.WorkerParameters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Stand-in for androidx.work's runtime (WorkManagerImpl): runs enqueued work on a background
 * executor, keeps the workers that run by work id and the result of each work that ended.
 */
public class WorkRuntime {
    /** How long one piece of work may run before it is stopped, as in WorkManager. */
    public static final long MAX_RUN_MINUTES = 10;

    public final Context context;
    public final Map<String, ListenableWorker> running = new ConcurrentHashMap<>();
    public final Map<String, ListenableWorker.Result> results = new ConcurrentHashMap<>();
    private final Map<String, List<String>> uniqueWork = new HashMap<>();
    private final Set<String> cancelled = new HashSet<>();
    private final ExecutorService executor = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "WorkRuntime");
        thread.setDaemon(true);
        return thread;
    });

    public WorkRuntime(Context context) {
        this.context = context;
    }

    /** Enqueues work under a unique name; REPLACE, the one policy, first stops the work that the name holds. */
    public synchronized void enqueueUniqueWork(String name, ExistingWorkPolicy policy, List<? extends WorkRequest> requests) {
        // The policy is ignored and every call replaces, unlike WorkManager, where KEEP leaves
        // unfinished work in place and APPEND chains after it.
        List<String> previous = uniqueWork.put(name, new ArrayList<>());
        if (previous != null) {
            for (String id : previous) {
                cancel(id);
            }
        }
        for (WorkRequest request : requests) {
            uniqueWork.get(name).add(request.workSpec.id);
        }
        // The requests of one enqueue run in order, each after the one before has ended.
        executor.execute(() -> {
            for (WorkRequest request : requests) {
                run(request);
            }
        });
    }

    /** Stops the work with this id: a running worker through onStopped, queued work before it starts. */
    public synchronized void cancel(String id) {
        cancelled.add(id);
        ListenableWorker worker = running.remove(id);
        if (worker != null) {
            worker.stop();
        }
    }

    private void run(WorkRequest request) {
        String id = request.workSpec.id;
        ListenableWorker worker;
        synchronized (this) {
            if (cancelled.contains(id)) {
                return;
            }
            try {
                worker = (ListenableWorker) Class.forName(request.workSpec.workerClassName)
                        .getConstructor(Context.class, WorkerParameters.class)
                        .newInstance(context, new WorkerParameters(request.id, request.workSpec.input));
            } catch (ReflectiveOperationException e) {
                results.put(id, new ListenableWorker.Result.Failure());
                return;
            }
            running.put(id, worker);
        }
        // Expedited work shows its foreground notification while it runs; without one it runs as
        // ordinary work (RUN_AS_NON_EXPEDITED_WORK_REQUEST).
        ForegroundInfo foreground = request.workSpec.expedited ? foregroundInfo(worker) : null;
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        if (foreground != null) {
            notifications.notify(foreground.notificationId, foreground.notification);
        }
        ListenableWorker.Result result;
        try {
            Object value = worker.startWork().get(MAX_RUN_MINUTES, TimeUnit.MINUTES);
            result = value instanceof ListenableWorker.Result ? (ListenableWorker.Result) value : new ListenableWorker.Result.Failure();
        } catch (TimeoutException e) {
            worker.stop();
            result = new ListenableWorker.Result.Failure();
        } catch (Exception e) {
            result = new ListenableWorker.Result.Failure();
        } finally {
            running.remove(id, worker);
            if (foreground != null) {
                notifications.cancel(foreground.notificationId);
            }
        }
        // A retry result is only stored here; WorkManager would reschedule the work with backoff.
        results.put(id, result);
    }

    private static ForegroundInfo foregroundInfo(ListenableWorker worker) {
        try {
            Object info = worker.getForegroundInfoAsync().get();
            return info instanceof ForegroundInfo && ((ForegroundInfo) info).notification != null ? (ForegroundInfo) info : null;
        } catch (Exception e) {
            return null;
        }
    }
}
