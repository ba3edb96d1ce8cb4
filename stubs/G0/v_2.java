package G0;

/** Stand-in for androidx.work's ListenableWorker.Result: how a piece of work ended. */
public abstract class v_2 {
}
