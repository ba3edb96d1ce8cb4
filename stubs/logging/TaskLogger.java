package logging;

import android.util.Log;

/** Stand-in for androidx.work's Logger. */
public class TaskLogger {
    private static final TaskLogger INSTANCE = new TaskLogger();

    public static TaskLogger get() {
        return INSTANCE;
    }

    public void log(String tag, String message) {
        Log.d(tag, message);
    }
}
