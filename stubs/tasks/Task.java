package tasks;

/**
 * Stand-in for Play services' Task: the outcome of an asynchronous call.
 */
public abstract class Task {
    public abstract boolean isSuccessful();

    public abstract Object getResult();

    public abstract Exception getException();
}
