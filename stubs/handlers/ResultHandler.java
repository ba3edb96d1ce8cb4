package handlers;

/** Stand-in for an outside result handler (unidentified) that may pass results to a delegate. */
public abstract class ResultHandler {
    public Object delegate;

    public abstract void handle(Object result);
}
