package apicalls;

/**
 * Stand-in for Play services' RemoteCall: runs against the service client and completes the task
 * source.
 */
public interface RemoteCall {
    void accept(Object client, Object source);
}
