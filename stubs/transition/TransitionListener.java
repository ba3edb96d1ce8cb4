package transition;

/** Stand-in for androidx.transition's Transition.TransitionListener, as far as the end event goes. */
public interface TransitionListener {
    void onTransitionEnd(TransitionNode node, boolean reversed);
}
