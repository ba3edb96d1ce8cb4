package scheduling;

import work.WorkProcessor;

/** Stand-in for androidx.work's WorkLauncher: the processor that starts work. */
public class ProcessorRef {
    public final WorkProcessor processor;

    public ProcessorRef(WorkProcessor processor) {
        this.processor = processor;
    }
}
