package androidx.work.impl;

import android.content.Context;

import work.WorkRuntime;

/** Stand-in for androidx.work's WorkManagerImpl: the application's one work runtime. */
public class WorkManagerImpl extends WorkRuntime {
    private static WorkManagerImpl instance;

    private WorkManagerImpl(Context appContext) {
        super(appContext);
    }

    /** The runtime of the context's application; a new application gets a new runtime. */
    public static synchronized WorkManagerImpl getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Replaced here; androidx.work keeps its first instance.
        if (instance == null || instance.context != app) {
            instance = new WorkManagerImpl(app);
        }
        return instance;
    }
}
