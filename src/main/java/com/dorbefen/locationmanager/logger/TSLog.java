package com.dorbefen.locationmanager.logger;

import android.app.Activity;
import android.content.Context;

import com.dorbefen.locationmanager.adapter.callback.TSCallback;
import com.dorbefen.locationmanager.adapter.callback.TSEmailLogCallback;
import com.dorbefen.locationmanager.adapter.callback.TSGetLogCallback;
import com.dorbefen.locationmanager.config.TSConfig;
import com.dorbefen.locationmanager.config.state.LoggerState;
import com.dorbefen.locationmanager.data.SQLQuery;

/** The library's log: the static logger, the message formatters, and the log store's entry points. */
public final class TSLog {
    private TSLog() {}

    public static final LoggerFacade logger = new LoggerFacade();

    private static final String RULE = "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550"
            + "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550"
            + "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550";

    private static volatile String levelSubscription;

    /** Applies logger.logLevel now and on each change. */
    public static void initialize(TSConfig config) {
        logger.setLevel(config.logger().logLevel);
        if (levelSubscription == null) {
            levelSubscription = config.on("logLevel", Integer.class, level -> {
                if (level != null) logger.setLevel(level);
            });
        }
    }

    public static String info(String message) { return "\u2139\uFE0F  " + message; }

    public static String warn(String message) { return "\u26A0\uFE0F  " + message; }

    public static String error(String message) { return "\u203C\uFE0F  " + message; }

    public static String notice(String message) { return "\uD83D\uDD35  " + message; }

    public static String on(String message) { return "\uD83D\uDFE2  " + message; }

    public static String off(String message) { return "\uD83D\uDD34  " + message; }

    /** Opens a box: the callers add boxRow lines and close it with ╚ and the rule. */
    public static String header(String title) {
        return "\n\u2554" + RULE + "\n\u2551 " + title + "\n\u2560" + RULE + "\n";
    }

    public static String boxRow(String text) {
        return "\u2551 " + text + "\n";
    }

    public static void destroyLog(TSCallback callback) {
        throw new UnsupportedOperationException("not yet: [logger]");
    }

    public static void emailLog(Activity activity, String email, SQLQuery query, TSEmailLogCallback callback) {
        throw new UnsupportedOperationException("not yet: [logger]");
    }

    public static void getLog(SQLQuery query, TSGetLogCallback callback) {
        throw new UnsupportedOperationException("not yet: [logger]");
    }

    public static void uploadLog(Context context, String url, SQLQuery query, TSCallback callback) {
        throw new UnsupportedOperationException("not yet: [logger]");
    }

    /** Logger setup with the log store. */
    public static void a(LoggerState state, LoggerFacade facade) {
        throw new UnsupportedOperationException("not yet: [logger]");
    }

    public static final class DestroyLogTask {
        public void a() {
            throw new UnsupportedOperationException("not yet: [logger]");
        }
    }
}
