package com.dorbefen.locationmanager.config.state;

import static com.dorbefen.locationmanager.config.meta.StateFactory.valueOr;

import java.util.Map;

/** The "logger" group. */
public final class LoggerState {
    /** Debug sounds (TSMediaPlayer). */
    public final boolean debug;
    /** 0 off, 1 error, 2 warning, 3 info, 4 debug, 5 verbose. */
    public final int logLevel;
    public final int logMaxDays;

    public LoggerState(Map<String, Object> v) {
        debug = valueOr(v, "debug", false);
        // The default of 5 is the most verbose level.
        logLevel = valueOr(v, "logLevel", 5);
        logMaxDays = valueOr(v, "logMaxDays", 3);
    }
}
