package com.dorbefen.locationmanager.service;

import app.callback.TaskRunner;

import com.dorbefen.locationmanager.adapter.BackgroundGeolocation;

/** A timer on the main thread: when it fires, its listener is told. */
public final class MainThreadTimer {
    public interface Listener {
        void onTimerFired();
    }

    private final Listener listener;
    /**
     * One Runnable for the timer's whole life. removeCallbacks matches by identity, so cancel
     * finds only what schedule posted through this same object.
     */
    private final Runnable fireTask = new TaskRunner(11, this);

    public MainThreadTimer(Listener listener) {
        this.listener = listener;
    }

    /** Fires once after delayMs, in place of a pending firing. */
    public void schedule(long delayMs) {
        // Cancelling first means at most one firing is ever pending.
        cancel();
        BackgroundGeolocation.getUiHandler().postDelayed(fireTask, delayMs);
    }

    /** Cancels a pending firing. */
    public void cancel() {
        BackgroundGeolocation.getUiHandler().removeCallbacks(fireTask);
    }

    /** The timer fired (TaskRunner 11). */
    public void fire() {
        listener.onTimerFired();
    }
}
