package transition;

import events.EventKind;

/** Stand-in for androidx.transition's transition notifications. */
public final class TransitionEvents {
    public static final EventKind END = (listener, node, reversed) -> {
        if (listener instanceof TransitionListener) {
            ((TransitionListener) listener).onTransitionEnd(node, reversed);
        }
    };

    private TransitionEvents() {
    }
}
