package work;

import extras.WorkExtras;

import java.util.ArrayList;
import java.util.HashMap;

import workutil.WorkIds;

/** Stand-in for androidx.work's Processor: the runners of started work by id, and the listeners told when work ends. */
public class WorkProcessor {
    public static final String TAG = "Processor";

    public final Object lock = new Object();
    /** CompletionListeners. */
    public final ArrayList listeners = new ArrayList();
    private final HashMap<String, WorkRunner> runners = new HashMap<>();

    public WorkRunner getRunner(String id) {
        synchronized (lock) {
            return runners.get(id);
        }
    }

    public WorkRunner removeRunner(String id) {
        synchronized (lock) {
            return runners.remove(id);
        }
    }

    /** Starts a runner for the token's work; false when one already runs for that id. */
    public boolean startWork(WorkToken token, WorkExtras extras) {
        synchronized (lock) {
            String id = WorkIds.idOf(token.workSpec).id;
            if (runners.containsKey(id)) {
                return false;
            }
            runners.put(id, new WorkRunner(token.workSpec));
            return true;
        }
    }

    /** Stops the runner of the token's work for the given reason; false when none runs. */
    public boolean stop(WorkToken token, int reason) {
        // The reason is ignored; unlike androidx.work, no running worker is interrupted.
        return removeRunner(WorkIds.idOf(token.workSpec).id) != null;
    }
}
