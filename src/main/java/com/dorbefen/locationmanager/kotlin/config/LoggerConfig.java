/*
 * Reads and writes the logger settings (debug flag, log level, days to keep logs) in the TSConfig
 * obtained from the stored Context. Each getter fetches the current logger state on every call.
 * Each setter opens an editor, applies one change and commits it, so every setter call is its own
 * commit.
 */
package com.dorbefen.locationmanager.kotlin.config;

import android.content.Context;

import com.dorbefen.locationmanager.config.TSConfig;
import com.dorbefen.locationmanager.config.edit.Editor;
import com.dorbefen.locationmanager.config.state.LoggerState;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

public final class LoggerConfig {

    private final Context context;

    public LoggerConfig(@NotNull Context context) {
        super();
        this.context = context;
    }

    private TSConfig getTsConfig() {
        return TSConfig.getInstance(context);
    }

    private LoggerState getState() {
        return getTsConfig().logger();
    }

    /**
     * Runs fn against a fresh editor and commits only after fn returns; if fn throws, commit is
     * never reached.
     */
    private void edit(@NotNull Function1<? super Editor, Unit> fn) {
        Editor editor = getTsConfig().edit();
        fn.invoke(editor);
        editor.commit();
    }


    public boolean getDebug() {
        return getState().debug;
    }
    public void setDebug(boolean value) {
        this.edit(it -> {
            it.logger().setDebug(value);
            return Unit.INSTANCE;
        });
    }

    @NotNull
    public LogLevel getLogLevel() {
        // The stored int goes through LogLevel's lookup, so an unknown code such as 9 reads back
        // as OFF.
        return LogLevel.Companion.fromValue(getState().logLevel);
    }
    public void setLogLevel(@NotNull LogLevel value) {
        edit(it -> {
            it.logger().setLogLevel(value.getValue());
            return Unit.INSTANCE;
        });
    }

    public int getLogMaxDays() {
        return getState().logMaxDays;
    }
    public void setLogMaxDays(int value) {
        this.edit(it -> {
            it.logger().setLogMaxDays(value);
            return Unit.INSTANCE;
        });
    }
}
