package future;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

/** Stand-in for androidx.concurrent's CallbackToFutureAdapter.Completer together with the future it completes. */
public class SettableResult extends CompletableFuture<Object> implements U1.a_2, s.i {

    /** Completes the future with value; false if it was already complete. */
    public boolean set(Object value) {
        return complete(value);
    }

    /** Completes the future with error; false if it was already complete. */
    public boolean setError(Throwable error) {
        return completeExceptionally(error);
    }

    @Override
    public boolean a(Object value) {
        return set(value);
    }

    @Override
    public void addListener(Runnable listener, Executor executor) {
        whenComplete((value, error) -> executor.execute(listener));
    }
}
