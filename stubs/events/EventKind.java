package events;

import transition.TransitionNode;

/** Stand-in for androidx.transition's TransitionNotification: which listener method an event calls. */
public interface EventKind {
    void notify(Object listener, TransitionNode node, boolean reversed);
}
