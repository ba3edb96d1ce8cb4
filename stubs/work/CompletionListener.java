package work;

import workspec.WorkId;

/** Stand-in for androidx.work's ExecutionListener: told when a processor's work has ended. */
public interface CompletionListener {
    void onCompleted(WorkId id, boolean needsReschedule);
}
