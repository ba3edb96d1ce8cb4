package jobscheduler;

import work.WorkProcessor;

/** Stand-in for androidx.work's delayed stop of started work: the processor that stops it. */
public class StopTask {
    public final WorkProcessor launcher;

    public StopTask(WorkProcessor launcher) {
        this.launcher = launcher;
    }
}
