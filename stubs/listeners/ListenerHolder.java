package listeners;

import java.util.concurrent.Executor;

/**
 * Stand-in for Play services' ListenerHolder: a listener and the executor it is called on.
 */
public final class ListenerHolder {
    public Executor executor;
    public Object listener;
}
