package com.dorbefen.locationmanager.logger;

import android.util.Log;

/**
 * The library's logger: writes to android.util.Log under one tag, and to the log store once
 * TSLog.initialize has given it one, dropping messages above the level (LoggerState.logLevel:
 * 0 off, 1 error, 2 warning, 3 info, 4 debug, 5 verbose). It works before TSLog.initialize, at
 * the verbose level, and never throws into its callers.
 */
public final class LoggerFacade {
    public static final String TAG = "TSLocationManager";

    /**
     * Verbose until the logger group is applied, so early messages are kept.
     */
    public volatile int level = 5;
    /** The log store; null before TSLog.initialize. */
    public volatile TSSQLiteAppender appender;

    public void setLevel(int level) {
        this.level = level;
    }

    public void error(String message) {
        write(1, Log.ERROR, "ERROR", message, null);
    }

    public void error(String message, Throwable t) {
        write(1, Log.ERROR, "ERROR", message, t);
    }

    public void warn(String message) {
        write(2, Log.WARN, "WARN", message, null);
    }

    public void info(String message) {
        write(3, Log.INFO, "INFO", message, null);
    }

    public void debug(String message) {
        write(4, Log.DEBUG, "DEBUG", message, null);
    }

    private void write(int minLevel, int priority, String levelName, String message, Throwable t) {
        // E.g. level 3 keeps error, warn and info and drops debug. Level 0 drops everything.
        if (level < minLevel) return;
        try {
            // String.valueOf turns a null message into "null".
            String text = (t == null) ? String.valueOf(message) : message + "\n" + Log.getStackTraceString(t);
            Log.println(priority, TAG, text);
            // Read once, so a store swapped by initialize between the check and the use cannot
            // turn null here.
            TSSQLiteAppender store = appender;
            if (store != null) store.append(levelName, text);
        } catch (Throwable ignored) {
            // Logging never fails its caller.
        }
    }
}
