package com.dorbefen.locationmanager.service;

import app.callback.TaskRunner;

import com.dorbefen.locationmanager.adapter.BackgroundGeolocation;

/** A timer on the main thread: when it fires, its listener is told. */
public final class a_2 {
    public interface a_3 {
        void a();
    }

    private final a_3 listener;
    private final Runnable fire = new TaskRunner(11, this);

    public a_2(a_3 listener) {
        this.listener = listener;
    }

    /** Fires once after delayMs, in place of a pending firing. */
    public void a(long delayMs) {
        b();
        BackgroundGeolocation.getUiHandler().postDelayed(fire, delayMs);
    }

    /** Cancels a pending firing. */
    public void b() {
        BackgroundGeolocation.getUiHandler().removeCallbacks(fire);
    }

    /** The timer fired (TaskRunner 11). */
    public void c() {
        listener.a();
    }
}
