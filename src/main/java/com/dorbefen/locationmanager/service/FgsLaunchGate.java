package com.dorbefen.locationmanager.service;

import android.content.BroadcastReceiver;
import android.content.Context;

import com.dorbefen.locationmanager.config.TSConfig;
import com.dorbefen.locationmanager.util.TSEventBus;

/**
 * Holds back foreground-service launches (and event delivery) until a launch is allowed: while a
 * broadcast's launch work waits out app.serviceLaunchDelay and runs, the gate is closed and
 * EventManager buffers.
 */
public final class FgsLaunchGate {
    /**
     * volatile, so a reader on another thread sees the latest open or closed state without
     * locking.
     */
    private static volatile boolean closed;

    /** The launch work that waits behind the gate. */
    public final Runnable work;

    public FgsLaunchGate(Runnable work) {
        this.work = work;
    }

    public static boolean isServiceLaunchGateClosed() {
        return closed;
    }

    /** DeferredTask 22: the gate's work for one broadcast, finishing its PendingResult. */
    public static void runGated(FgsLaunchGate gate, Context context, BroadcastReceiver.PendingResult result) {
        // Closed before the pause is emitted, so anything told to pause already finds the gate
        // closed.
        closed = true;
        TSEventBus.get().emit("tslm:event_delivery:pause", null);
        try {
            long delay = TSConfig.getInstance(context).app().serviceLaunchDelay;
            // A delay of zero or less runs the work at once.
            if (delay > 0) Thread.sleep(delay);
            gate.work.run();
        } catch (InterruptedException e) {
            // An interrupt during the delay skips the work. The flag is restored for whoever owns
            // this thread.
            Thread.currentThread().interrupt();
        } finally {
            // Reopened and resumed in finally, so a throwing or interrupted run never leaves the
            // gate closed or delivery paused. The broadcast is finished only after that.
            closed = false;
            TSEventBus.get().emit("tslm:event_delivery:resume", null);
            if (result != null) result.finish();
        }
    }
}
