package shared;

import actions.SwitchAction;
import apicalls.RemoteCall;
import app.location.LocationServiceClient;
import locationapi.CurrentLocationRequest;
import tasks.TaskSource;

/**
 * Stand-in for the Play services remote call that gets the current location, cancellable by a token.
 */
public final class TokenCall implements RemoteCall {
    private final CurrentLocationRequest request;
    private final SwitchAction cancellationToken;

    public TokenCall(CurrentLocationRequest request, SwitchAction cancellationToken, int kind, boolean flag) {
        this.request = request;
        this.cancellationToken = cancellationToken;
    }

    @Override
    public void accept(Object client, Object source) {
        ((LocationServiceClient) client).getCurrentLocation(request, cancellationToken, (TaskSource) source);
    }
}
