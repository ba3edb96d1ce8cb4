package com.dorbefen.locationmanager.core;

import android.app.Notification;
import android.content.Context;

/** The notification that the library's foreground work shows (app.notification). */
public final class ForegroundNotification {
    private ForegroundNotification() {}

    public static Notification build(Context context) {
        throw new UnsupportedOperationException("not yet: [device]");
    }
}
