package g1;

import future.SettableResult;

import futures.FutureResolver;

/** Stand-in for androidx.concurrent's CallbackToFutureAdapter. */
public final class a_2 {
    private a_2() {
    }

    /** Hands a new completer to the resolver and returns the future it completes; a throwing resolver fails it. */
    public static U1.a_2 G(FutureResolver resolver) {
        SettableResult completer = new SettableResult();
        try {
            resolver.attachCompleter(completer);
        } catch (Exception e) {
            completer.setError(e);
        }
        return completer;
    }
}
