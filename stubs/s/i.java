package s;

/** Stand-in for androidx.concurrent's Completer, under the name the worker uses; future.SettableResult is it. */
public interface i {
    /** Completes the future with value; false if it was already complete. */
    boolean a(Object value);
}
