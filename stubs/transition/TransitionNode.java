package transition;

import events.EventKind;

import java.util.ArrayList;

/** Stand-in for androidx.transition's Transition: its listeners and the transition it was cloned from. */
public class TransitionNode {
    public TransitionNode cloneParent;
    public final ArrayList<Object> listeners = new ArrayList<>();

    public void notifyListeners(TransitionNode node, EventKind kind, boolean reversed) {
        for (Object listener : new ArrayList<>(listeners)) {
            kind.notify(listener, node, reversed);
        }
    }
}
