package batch;

import java.util.ArrayList;

/** Stand-in for an outside batch dispatcher (unidentified): hands batches to its callback. */
public class BatchDispatcher {
    public final Callback callback;

    public BatchDispatcher(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void deliver(ArrayList items);
    }
}
