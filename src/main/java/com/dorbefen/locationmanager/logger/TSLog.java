/*
 * Holds the process-wide logger and its helpers. initialize gives the logger a SQLite store for
 * the application context and reapplies the logger group on each config change. getLog, emailLog
 * and uploadLog share submit, which works on the thread pool and answers on the main thread.
 * destroyLog does the same through DestroyLogTask, and all four answer with an error until
 * initialize has run.
 */
package com.dorbefen.locationmanager.logger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.callback.ArgumentRunner;
import app.callback.DeferredTask;
import app.callback.TaskRunner;

import com.dorbefen.locationmanager.adapter.BackgroundGeolocation;
import com.dorbefen.locationmanager.adapter.callback.TSCallback;
import com.dorbefen.locationmanager.adapter.callback.TSEmailLogCallback;
import com.dorbefen.locationmanager.adapter.callback.TSGetLogCallback;
import com.dorbefen.locationmanager.config.TSConfig;
import com.dorbefen.locationmanager.config.state.LoggerState;
import com.dorbefen.locationmanager.data.SQLQuery;
import com.dorbefen.locationmanager.http.HttpResponse;
import com.dorbefen.locationmanager.http.HttpService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/** The library's log: the static logger, the message formatters, and the log store's entry points. */
public final class TSLog {
    private TSLog() {}

    public static final LoggerFacade logger = new LoggerFacade();

    private static final String RULE = "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550"
            + "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550"
            + "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550";

    /**
     * The config this class is subscribed to, and the handle its on call returned, so initialize
     * keeps one change listener at a time.
     */
    private static TSConfig subscribedConfig;
    private static String subscription;

    /** Gives the logger its store and applies the "logger" group now and on each config change (commit or reset). */
    public static synchronized void initialize(TSConfig config) {
        Context context = config.context.getApplicationContext();
        TSSQLiteAppender store = logger.appender;
        // The store is replaced only when it is missing or was built for another context; the new
        // one is installed before the old one is closed, so messages logged in between go to the
        // new store.
        if (store == null || store.context != context) {
            logger.appender = new TSSQLiteAppender(context);
            if (store != null) store.close();
        }
        // Applied at once, since the subscription below only fires on later changes.
        new ArgumentRunner(config.logger(), 22, logger).run();
        // Calling initialize again with the same config adds no second listener; a different
        // config first has the old one removed through off.
        if (subscribedConfig != config) {
            if (subscribedConfig != null) subscribedConfig.off("", subscription);
            subscription = config.on("", Object.class, change -> new ArgumentRunner(config.logger(), 22, logger).run());
            subscribedConfig = config;
        }
    }

    /**
     * Each formatter only prefixes a fixed symbol and two spaces; the level a line is logged at
     * still comes from the logger method it is passed to, as in logger.debug(TSLog.notice("Alarm:
     * x")).
     */
    public static String info(String message) { return "\u2139\uFE0F  " + message; }

    public static String warn(String message) { return "\u26A0\uFE0F  " + message; }

    public static String error(String message) { return "\u203C\uFE0F  " + message; }

    public static String notice(String message) { return "\uD83D\uDD35  " + message; }

    public static String on(String message) { return "\uD83D\uDFE2  " + message; }

    public static String off(String message) { return "\uD83D\uDD34  " + message; }

    /** Opens a box: the callers add boxRow lines and close it with ╚ and the rule. */
    public static String header(String title) {
        // Gives a leading newline, the top edge, the title row and a divider edge, each ending in
        // a newline, so boxRow lines can follow directly.
        return "\n\u2554" + RULE + "\n\u2551 " + title + "\n\u2560" + RULE + "\n";
    }

    public static String boxRow(String text) {
        return "\u2551 " + text + "\n";
    }

    public static void destroyLog(TSCallback callback) {
        // Returns at once; the callback is called later on the main thread.
        BackgroundGeolocation.getThreadPool().execute(new TaskRunner(8, new DestroyLogTask(callback)));
    }

    /** Writes the query's log to a file in the cache dir and starts an email to the address with it attached (lent by LogFileProvider). */
    public static void emailLog(Activity activity, String email, SQLQuery query, TSEmailLogCallback callback) {
        // Resolved on the calling thread; the FileOutputStream below truncates it, so each export
        // replaces the last.
        File file = LogFileProvider.file(activity);
        submit(store -> {
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(store.read(query).getBytes(StandardCharsets.UTF_8));
            }
            return null;
        }, (text, error) -> {
            if (error != null) {
                callback.onFailure(error);
                return;
            }
            // EXTRA_STREAM points at LogFileProvider, and the read-grant flag lets the receiving
            // app open that URI.
            Intent intent = new Intent(Intent.ACTION_SEND)
                    .setType("text/plain")
                    .putExtra(Intent.EXTRA_EMAIL, new String[] {email})
                    .putExtra(Intent.EXTRA_SUBJECT, "Location log")
                    .putExtra(Intent.EXTRA_STREAM, LogFileProvider.uri(activity))
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // With no app for ACTION_SEND, startActivity throws ActivityNotFoundException, a
            // RuntimeException; a null message reaches the callback as "null".
            try {
                activity.startActivity(intent);
            } catch (RuntimeException e) {
                callback.onFailure(String.valueOf(e.getMessage()));
                return;
            }
            // Success means the intent was started, not that a mail was sent.
            callback.onSuccess();
        });
    }

    public static void getLog(SQLQuery query, TSGetLogCallback callback) {
        submit(store -> store.read(query), (text, error) -> {
            if (error == null) callback.onSuccess(text);
            else callback.onFailure(error);
        });
    }

    /** Posts the query's log as the plain-text body to url; a status other than 2xx is a failure. */
    public static void uploadLog(Context context, String url, SQLQuery query, TSCallback callback) {
        submit(store -> {
            JSONObject headers = new JSONObject().put("Content-Type", "text/plain; charset=utf-8");
            HttpResponse response = HttpService.request("POST", url, headers, store.read(query), 15000);
            // A failed status becomes an error string such as "java.io.IOException: HTTP 500",
            // since submit passes on t.toString().
            if (!response.isSuccess()) throw new IOException("HTTP " + response.status);
            return null;
        }, (text, error) -> {
            if (error == null) callback.onSuccess();
            else callback.onFailure(error);
        });
    }

    /** Logger setup with the log store: the level and the store's age limit. */
    public static void applyConfig(LoggerState state, LoggerFacade facade) {
        facade.setLevel(state.logLevel);
        // Without a store only the level is set; the age limit keeps the store's own value until
        // this runs again with a store present.
        TSSQLiteAppender store = facade.appender;
        if (store != null) store.maxDays = state.logMaxDays;
    }

    private interface LogWork {
        String run(TSSQLiteAppender store) throws Exception;
    }

    private interface LogAnswer {
        void answer(String text, String error);
    }

    /** Runs work on the thread pool against the store (DeferredTask 21), then answers on the main thread. */
    private static void submit(LogWork work, LogAnswer answer) {
        // Read once, so the work runs against this store even if initialize replaces it meanwhile.
        TSSQLiteAppender store = logger.appender;
        // Slot 0 holds the text and slot 1 the error; job writes them and reply reads them, so
        // reply must run after job.
        String[] result = new String[2];
        Runnable reply = () -> answer.answer(result[0], result[1]);
        // Even without a store the answer is posted, never called on the calling thread.
        if (store == null) {
            result[1] = "The log is not initialized";
            BackgroundGeolocation.getUiHandler().post(reply);
            return;
        }
        Runnable job = () -> {
            try {
                result[0] = work.run(store);
            } catch (Throwable t) {
                result[1] = t.toString();
            }
        };
        BackgroundGeolocation.getThreadPool().execute(new DeferredTask(store, job, reply, 21));
    }

    /** Empties the log on the thread pool (TaskRunner 8), answering on the main thread. */
    public static final class DestroyLogTask {
        private final TSCallback callback;

        public DestroyLogTask(TSCallback callback) {
            this.callback = callback;
        }

        public void run() {
            TSSQLiteAppender store = logger.appender;
            String error = null;
            try {
                if (store == null) throw new IllegalStateException("The log is not initialized");
                store.clear();
            } catch (Throwable t) {
                error = t.toString();
            }
            // An effectively final copy, because error is reassigned and the lambda cannot capture
            // it.
            String failure = error;
            BackgroundGeolocation.getUiHandler().post(() -> {
                if (failure == null) callback.onSuccess();
                else callback.onFailure(failure);
            });
        }
    }
}
