package com.dorbefen.locationmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Resumes tracking after a reboot when app.startOnBoot is set. */
public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        throw new UnsupportedOperationException("not yet: [device]");
    }

    /** The boot work (DeferredTask 28). */
    public void b(Context context, Intent intent) {
        throw new UnsupportedOperationException("not yet: [device]");
    }
}
