package com.dorbefen.locationmanager.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.dorbefen.locationmanager.logger.TSLog;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Tracks whether the process runs headless: with no live activity. The first check runs on the
 * main thread after the current work, so an activity being launched (its onCreate, onStart and
 * onResume run in one main-thread turn) counts; from then on headless follows the activities: true
 * when the last one is destroyed (not for a configuration change), false when one starts.
 */
public final class LifecycleManager implements Application.ActivityLifecycleCallbacks {
    /**
     * Volatile because getInstance reads it outside the lock in its double-checked creation.
     */
    public static volatile LifecycleManager instance;

    /**
     * Weak keys let a destroyed activity be collected even if onActivityDestroyed never ran.
     * WeakHashMap is not thread-safe, hence each access is synchronized.
     */
    private final Set<Activity> activities = Collections.newSetFromMap(new WeakHashMap<>());
    /**
     * Copy-on-write, so a callback may add or remove callbacks while update iterates.
     */
    private final List<Consumer<Boolean>> callbacks = new CopyOnWriteArrayList<>();
    private volatile boolean headless = false;

    public static LifecycleManager getInstance(Context context) {
        LifecycleManager result = instance;
        if (result == null) {
            synchronized (LifecycleManager.class) {
                result = instance;
                if (result == null) instance = result = new LifecycleManager(context.getApplicationContext());
            }
        }
        return result;
    }

    private LifecycleManager(Context context) {
        // Only an Application registers for activity events. Otherwise just the first check runs,
        // and headless never changes after it.
        if (context instanceof Application) {
            ((Application) context).registerActivityLifecycleCallbacks(this);
        }
        // In a process started without any activity, this check finds the set empty and sets
        // headless to true.
        new Handler(Looper.getMainLooper()).post(this::update);
    }

    /** True once it is known that no activity runs. */
    public boolean isHeadlessConfirmed() {
        return headless;
    }

    /** Called with the new state on each change. */
    public void onHeadlessChange(Consumer<Boolean> callback) {
        callbacks.add(callback);
    }

    public void removeHeadlessChange(Consumer<Boolean> callback) {
        callbacks.remove(callback);
    }

    private void update() {
        boolean now;
        synchronized (activities) {
            now = activities.isEmpty();
        }
        // Since headless starts false, the first check notifies only when no activity exists.
        // Repeated adds of a running activity notify nobody.
        if (now == headless) return;
        headless = now;
        TSLog.logger.debug(TSLog.notice("LifecycleManager headless: " + now));
        // Runs on the main thread, as do the lifecycle callbacks and the posted first check.
        for (Consumer<Boolean> cb : callbacks) cb.accept(now);
    }

    private void add(Activity activity) {
        synchronized (activities) {
            activities.add(activity);
        }
        update();
    }

    /**
     * Created, started and resumed each add the same activity; the set keeps it once.
     */
    @Override public void onActivityCreated(Activity activity, Bundle state) { add(activity); }
    @Override public void onActivityStarted(Activity activity) { add(activity); }
    @Override public void onActivityResumed(Activity activity) { add(activity); }
    /**
     * Paused and stopped activities still count; only destruction removes one.
     */
    @Override public void onActivityPaused(Activity activity) {}
    @Override public void onActivityStopped(Activity activity) {}
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) {}

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Removed even for a configuration change. The recreated instance adds itself again in its
        // onCreate.
        synchronized (activities) {
            activities.remove(activity);
        }
        // A configuration change recreates the activity at once: not an exit.
        if (!activity.isChangingConfigurations()) update();
    }
}
