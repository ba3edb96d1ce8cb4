/*
 * Wraps a caller-supplied Editor so that logger settings can be queued as enum and primitive
 * values without committing; the owner of the editor decides when to commit. Reading through this
 * class is not supported: each getter throws UnsupportedOperationException, and reads go through
 * LoggerConfig.
 */
package com.dorbefen.locationmanager.kotlin.config;

import com.dorbefen.locationmanager.config.edit.Editor;

import org.jetbrains.annotations.NotNull;

public final class LoggerConfigEditor {

    private final Editor editor;

    public LoggerConfigEditor(@NotNull Editor editor) {
        super();
        this.editor = editor;
    }

    public boolean getDebug() { throw new UnsupportedOperationException(); }
    public void setDebug(boolean value) {
        this.editor.logger().setDebug(value);
    }

    public LogLevel getLogLevel() { throw new UnsupportedOperationException(); }
    public void setLogLevel(@NotNull LogLevel value) {
        this.editor.logger().setLogLevel(value.getValue());
    }

    public int getLogMaxDays() { throw new UnsupportedOperationException(); }
    public void setLogMaxDays(int value) {
        this.editor.logger().setLogMaxDays(value);
    }
}
