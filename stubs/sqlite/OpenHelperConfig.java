package sqlite;

import android.content.Context;

/**
 * Stand-in for androidx.sqlite's SupportSQLiteOpenHelper.Configuration: what an open helper is built
 * from.
 */
public final class OpenHelperConfig {
    public Context context;
    public String name;
    public Object callback;
    public boolean useNoBackupDirectory;
    public boolean allowDataLossOnRecovery;
}
