package clientbuilders;

import android.content.Context;

import app.location.ActivityServiceClient;
import app.location.LocationServiceClient;

/**
 * Stand-in for Play services' Api.AbstractClientBuilder: kind 1 builds the activity-recognition
 * client, 2 the location client, both served by the device stand-in.
 */
public final class ClientBuilder {
    public final int kind;

    public ClientBuilder(int kind) {
        this.kind = kind;
    }

    public Object build(Context context) {
        return kind == 1 ? new ActivityServiceClient(context) : LocationServiceClient.of(context);
    }
}
