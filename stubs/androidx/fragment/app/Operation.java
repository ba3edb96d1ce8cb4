package androidx.fragment.app;

import java.util.ArrayList;

/** Stand-in for androidx.fragment's special-effects operation: complete once all its effects are. */
public class Operation {
    public final ArrayList<e_2> effects = new ArrayList<>();
    public boolean complete;

    /** Marks one effect complete. */
    public void c(e_2 effect) {
        effects.remove(effect);
        if (effects.isEmpty()) {
            complete = true;
        }
    }
}
