package observers;

/** Stand-in for androidx.work's ConstraintListener: told the new state of a constraint. */
public interface StateObserver {
    void onStateChanged(Object state);
}
