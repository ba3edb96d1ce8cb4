package androidx.fragment.app;

import java.util.ArrayList;

/** Stand-in for androidx.fragment's special-effects operation: its fragment; complete once all its effects are. */
public class Operation {
    public final ArrayList<AnimationEffect> effects = new ArrayList<>();
    public boolean complete;
    public Fragment fragment;

    /** Marks one effect complete. */
    public void completeEffect(AnimationEffect effect) {
        effects.remove(effect);
        if (effects.isEmpty()) {
            complete = true;
        }
    }
}
