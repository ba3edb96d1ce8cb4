package concurrent;

import java.util.concurrent.Executor;

/**
 * Stand-in for Play services' executor type that task listeners run on.
 */
public interface TaskExecutor extends Executor {
}
