/*
 * Only keeps its arguments; unlike androidx.sqlite's helper, it opens no database.
 */
package sqliteimpl;

import android.content.Context;

import sqlite.OpenHelper;

/**
 * Stand-in for androidx.sqlite's FrameworkSQLiteOpenHelper: the open helper over the platform's
 * SQLite, kept with its configuration.
 */
public final class FrameworkOpenHelper implements OpenHelper {
    public final Context context;
    public final String name;
    public final Object callback;
    public final boolean useNoBackupDirectory;
    public final boolean allowDataLossOnRecovery;

    public FrameworkOpenHelper(Context context, String name, Object callback, boolean useNoBackupDirectory, boolean allowDataLossOnRecovery) {
        this.context = context;
        this.name = name;
        this.callback = callback;
        this.useNoBackupDirectory = useNoBackupDirectory;
        this.allowDataLossOnRecovery = allowDataLossOnRecovery;
    }
}
