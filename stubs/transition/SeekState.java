package transition;

import androidx.fragment.app.TransitionResetAction;

/** Stand-in for androidx.transition's seek controller: the transition it seeks, the play time and the reset action. */
public class SeekState {
    public final TransitionGroup transition;
    public long playTime;
    public TransitionResetAction resetAction;

    public SeekState(TransitionGroup transition) {
        this.transition = transition;
    }
}
