package futures;

import future.SettableResult;

/** Stand-in for androidx.concurrent's CallbackToFutureAdapter.Resolver: starts the work that will complete the completer. */
public interface FutureResolver {
    /** Returns a tag that describes the work. */
    Object attachCompleter(SettableResult completer) throws Exception;
}
