package com.dorbefen.locationmanager.service;

import android.content.BroadcastReceiver;
import android.content.Context;

/** Holds back foreground-service launches (and event delivery) until a launch is allowed. */
public final class FgsLaunchGate {
    private static volatile boolean closed;

    public static boolean isServiceLaunchGateClosed() {
        return closed;
    }

    /** DeferredTask 22: the gate's work for one broadcast, finishing its PendingResult. */
    public static void a(FgsLaunchGate gate, Context context, BroadcastReceiver.PendingResult result) {
        throw new UnsupportedOperationException("not yet: [device]");
    }
}
