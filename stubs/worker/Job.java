package worker;

/**
 * Stand-in for an outside (unidentified) job that a Notifier marks done.
 */
public class Job {
    public boolean done;
}
