/*
 * Queues changes to notification settings on a caller-supplied Editor, writing through
 * editor.app().notification(). Nothing here commits, so changes take effect only when the editor's
 * owner commits it. Getters are not supported and throw UnsupportedOperationException, so reads
 * must go through NotificationConfig. Priority is stored as its int code; the other setters pass
 * their values through unchanged.
 */
package com.dorbefen.locationmanager.kotlin.config;

import com.dorbefen.locationmanager.config.edit.Editor;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public final class NotificationConfigEditor {

    /**
     * Supplied by the caller; this class neither creates nor commits it.
     */
    private final Editor editor;

    public NotificationConfigEditor(@NotNull Editor editor) {
        super();
        this.editor = editor;
    }

    /**
     * Like every getter in this class, this throws rather than returning a pending or stored
     * value.
     */
    public String getTitle() { throw new UnsupportedOperationException(); }
    public void setTitle(@NotNull String value) {
        editor.app().notification().setTitle(value);
    }

    public String getText() { throw new UnsupportedOperationException(); }
    public void setText(@NotNull String value) {
        editor.app().notification().setText(value);
    }

    public String getSmallIcon() { throw new UnsupportedOperationException(); }
    public void setSmallIcon(@NotNull String value) {
        editor.app().notification().setSmallIcon(value);
    }

    public String getLargeIcon() { throw new UnsupportedOperationException(); }
    public void setLargeIcon(@NotNull String value) {
        editor.app().notification().setLargeIcon(value);
    }

    public String getChannelId() { throw new UnsupportedOperationException(); }
    public void setChannelId(@NotNull String value) {
        editor.app().notification().setChannelId(value);
    }

    public String getChannelName() { throw new UnsupportedOperationException(); }
    public void setChannelName(@NotNull String value) {
        editor.app().notification().setChannelName(value);
    }

    public String getChannelDescription() { throw new UnsupportedOperationException(); }
    public void setChannelDescription(@NotNull String value) {
        editor.app().notification().setChannelDescription(value);
    }

    public String getColor() { throw new UnsupportedOperationException(); }
    public void setColor(@NotNull String value) {
        editor.app().notification().setColor(value);
    }

    public String getLayout() { throw new UnsupportedOperationException(); }
    public void setLayout(@NotNull String value) {
        editor.app().notification().setLayout(value);
    }

    public NotificationPriority getPriority() { throw new UnsupportedOperationException(); }
    /**
     * Writes the enum's int code, for example HIGH as 1 and MIN as -2. NotificationConfig maps the
     * code back on read and turns unknown codes into LOW.
     */
    public void setPriority(@NotNull NotificationPriority value) {
        editor.app().notification().setPriority(value.getValue());
    }

    public int getImportance() { throw new UnsupportedOperationException(); }
    public void setImportance(int value) {
        // Importance is written as a raw int, with no range check at this layer.
        editor.app().notification().setImportance(value);
    }

    public boolean getSticky() { throw new UnsupportedOperationException(); }
    public void setSticky(boolean value) {
        editor.app().notification().setSticky(value);
    }

    public String getTapActivity() { throw new UnsupportedOperationException(); }
    public void setTapActivity(@NotNull String value) {
        // Stores the given string as is. An empty string is also what NotificationConfig returns
        // when the stored value is null.
        editor.app().notification().setTapActivity(value);
    }

    public boolean getAllowTap() { throw new UnsupportedOperationException(); }
    public void setAllowTap(boolean value) {
        editor.app().notification().setAllowTap(value);
    }

    public List<String> getActions() { throw new UnsupportedOperationException(); }
    public void setActions(@NotNull List<String> value) {
        // Passes the caller's list straight to the notification editor, with no filtering or
        // validation at this layer.
        editor.app().notification().setActions(value);
    }

    public Map<String, String> getStrings() { throw new UnsupportedOperationException(); }
    public void setStrings(@NotNull Map<String, String> value) {
        // Replaces the strings map through the same path; keys and values are not checked here.
        editor.app().notification().setStrings(value);
    }
}
