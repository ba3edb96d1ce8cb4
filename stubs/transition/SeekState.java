package transition;

import androidx.fragment.app.m_2;

/** Stand-in for androidx.transition's seek controller: the transition it seeks, the play time and the reset action. */
public class SeekState {
    public final TransitionGroup transition;
    public long playTime;
    public m_2 resetAction;

    public SeekState(TransitionGroup transition) {
        this.transition = transition;
    }
}
