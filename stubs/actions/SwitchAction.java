package actions;

import java.util.List;

import apicalls.RemoteCall;
import app.location.GeofenceRemoval;
import app.location.LocationServiceClient;
import tasks.TaskSource;

/**
 * Stand-in for a Play services class that serves several small roles, chosen by kind: 0 a
 * cancellation token (the argument is its task), 10 the task source that a status completes,
 * 11 the remote call that removes geofences by id (the argument is the id list), 12 a location
 * result for a listener, 13 the request to clear a callback stub's listener (the argument is the stub).
 */
public final class SwitchAction implements RemoteCall {
    public final int kind;
    public final Object argument;

    public SwitchAction(int kind, Object argument) {
        this.kind = kind;
        this.argument = argument;
    }

    @Override
    public void accept(Object client, Object source) {
        ((LocationServiceClient) client).removeGeofences(new GeofenceRemoval((List<String>) argument, null, ""), (TaskSource) source);
    }
}
