package extras;

/** Stand-in for androidx.work's WorkerParameters.RuntimeExtras: what the system gives a started work. */
public class WorkExtras {
}
