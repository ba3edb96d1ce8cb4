package com.dorbefen.locationmanager.logger;

import android.util.Log;

/**
 * The library's logger: writes to android.util.Log under one tag, dropping messages above the
 * level (LoggerState.logLevel: 0 off, 1 error, 2 warning, 3 info, 4 debug, 5 verbose). It works
 * before TSLog.initialize, at the verbose level.
 */
public final class LoggerFacade {
    public static final String TAG = "TSLocationManager";

    public volatile int level = 5;

    public void setLevel(int level) {
        this.level = level;
    }

    public void error(String message) {
        if (level >= 1) Log.e(TAG, message);
    }

    public void error(String message, Throwable t) {
        if (level >= 1) Log.e(TAG, message, t);
    }

    public void warn(String message) {
        if (level >= 2) Log.w(TAG, message);
    }

    public void info(String message) {
        if (level >= 3) Log.i(TAG, message);
    }

    public void debug(String message) {
        if (level >= 4) Log.d(TAG, message);
    }
}
