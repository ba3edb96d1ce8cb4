package tracking;

/** Stand-in for androidx.work's ConstraintTracker: the last state seen of a constraint. */
public class StateTracker {
    public Object currentState;
}
