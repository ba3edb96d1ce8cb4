package androidx.concurrent.futures;

import com.google.common.util.concurrent.ListenableFuture;

import future.SettableResult;

import futures.FutureResolver;

/** Stand-in for androidx.concurrent's CallbackToFutureAdapter. */
public final class CallbackToFutureAdapter {
    private CallbackToFutureAdapter() {
    }

    /** Hands a new completer to the resolver and returns the future it completes; a throwing resolver fails it. */
    public static ListenableFuture getFuture(FutureResolver resolver) {
        SettableResult completer = new SettableResult();
        try {
            resolver.attachCompleter(completer);
        } catch (Exception e) {
            completer.setError(e);
        }
        return completer;
    }
}
