package recreate;

import android.app.Application;

/** Stand-in for androidx.core's recreate steps: kind 0 marks the token being recreated, kind 1 unregisters the check. */
public class RecreateTask implements Runnable {
    public final Application application;
    public final LifecycleCheckCallbacks callbacks;
    public final int kind;
    public final Object token;

    public RecreateTask(LifecycleCheckCallbacks callbacks, int kind, Object token) {
        this(null, callbacks, kind, token);
    }

    public RecreateTask(Application application, LifecycleCheckCallbacks callbacks, int kind, boolean flag) {
        this(application, callbacks, kind, (Object) null);
    }

    private RecreateTask(Application application, LifecycleCheckCallbacks callbacks, int kind, Object token) {
        this.application = application;
        this.callbacks = callbacks;
        this.kind = kind;
        this.token = token;
    }

    @Override
    public void run() {
        if (kind == 0) {
            callbacks.currentlyRecreatingToken = token;
        } else {
            application.unregisterActivityLifecycleCallbacks(callbacks);
        }
    }
}
