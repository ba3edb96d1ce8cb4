package future;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

/** Stand-in for androidx.concurrent's CallbackToFutureAdapter.Completer together with the future it completes. */
public class SettableResult extends CompletableFuture<Object> implements ListenableFuture {

    /** Completes the future with value; false if it was already complete. */
    public boolean set(Object value) {
        return complete(value);
    }

    /** Completes the future with error; false if it was already complete. */
    public boolean setError(Throwable error) {
        return completeExceptionally(error);
    }

    @Override
    public void addListener(Runnable listener, Executor executor) {
        whenComplete((value, error) -> executor.execute(listener));
    }
}
