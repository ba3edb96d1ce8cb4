package sync;

import worker.Job;

/**
 * Stand-in for an outside (unidentified) completion role: marks a job done and wakes its waiters.
 */
public interface Notifier {
    void markDone(Job job);
}
