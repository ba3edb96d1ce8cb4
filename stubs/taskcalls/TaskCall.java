package taskcalls;

import apicalls.RemoteCall;

/**
 * Stand-in for Play services' TaskApiCall: a remote call and its method key.
 */
public final class TaskCall {
    public final RemoteCall call;
    public final int methodKey;

    public TaskCall(RemoteCall call, int methodKey) {
        this.call = call;
        this.methodKey = methodKey;
    }
}
