package sqlite;

/**
 * Stand-in for androidx.sqlite's SupportSQLiteOpenHelper type.
 */
public interface OpenHelper {
}
