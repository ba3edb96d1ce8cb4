package H0;

import android.content.Context;

import work.WorkRuntime;

/** Stand-in for androidx.work's WorkManagerImpl: the application's one work runtime. */
public class v_2 extends WorkRuntime {
    private static v_2 instance;

    private v_2(Context appContext) {
        super(appContext);
    }

    /** The runtime of the context's application; a new application gets a new runtime. */
    public static synchronized v_2 p0(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new v_2(app);
        }
        return instance;
    }
}
