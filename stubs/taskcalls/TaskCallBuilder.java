package taskcalls;

import apicalls.RemoteCall;

/**
 * Stand-in for Play services' TaskApiCall.Builder.
 */
public final class TaskCallBuilder {
    public RemoteCall call;
    public int methodKey;

    public static TaskCallBuilder builder() {
        return new TaskCallBuilder();
    }

    /**
     * Accepts a null call; Play services throws.
     */
    public TaskCall build() {
        return new TaskCall(call, methodKey);
    }
}
