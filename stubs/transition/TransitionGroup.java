package transition;

import android.animation.ValueAnimator;

import java.util.ArrayList;

/** Stand-in for androidx.transition's TransitionSet: child transitions and the animators it seeks. */
public class TransitionGroup extends TransitionNode {
    public long totalDuration;
    public long playTime = -1;
    public final ArrayList<TransitionNode> children = new ArrayList<>();
    public final ArrayList animators = new ArrayList();

    public TransitionNode childAt(int index) {
        return children.get(index);
    }

    /** Seeks the animators from lastPlayTime to playTime; -1 is before the start. */
    public void setPlayTime(long playTime, long lastPlayTime) {
        // lastPlayTime is ignored here, unlike androidx.transition.
        this.playTime = playTime;
        if (playTime < 0) {
            return;
        }
        for (Object animator : animators) {
            if (animator instanceof ValueAnimator) {
                ((ValueAnimator) animator).setCurrentPlayTime(playTime);
            }
        }
    }
}
