package startup;

import android.content.Context;

/** Stand-in for emoji2's startup initializer: the context it starts with. */
public class ContextHolder {
    public final Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }
}
