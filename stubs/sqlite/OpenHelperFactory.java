package sqlite;

/**
 * Stand-in for androidx.sqlite's SupportSQLiteOpenHelper.Factory.
 */
public interface OpenHelperFactory {
    OpenHelper build(OpenHelperConfig config);
}
