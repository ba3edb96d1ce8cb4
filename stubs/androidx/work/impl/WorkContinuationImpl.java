package androidx.work.impl;

import androidx.work.ExistingWorkPolicy;
import androidx.work.WorkRequest;

import java.util.List;

/** Stand-in for androidx.work's WorkContinuationImpl: unique work waiting to be enqueued. */
public class WorkContinuationImpl {
    public final WorkManagerImpl workManager;
    public final String name;
    public final ExistingWorkPolicy policy;
    public final List<? extends WorkRequest> work;

    public WorkContinuationImpl(WorkManagerImpl workManager, String name, ExistingWorkPolicy policy, List<? extends WorkRequest> work) {
        this.workManager = workManager;
        this.name = name;
        this.policy = policy;
        this.work = work;
    }

    /**
     * Returns nothing, unlike androidx.work's enqueue, which returns an Operation.
     */
    public void enqueue() {
        workManager.enqueueUniqueWork(name, policy, work);
    }
}
