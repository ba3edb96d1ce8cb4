package shared;

import clientbuilders.ClientBuilder;
import features.ClientKey;

/**
 * Stand-in for Play services' Api: a name, the builder of its client and its key.
 */
public final class Api {
    public final String name;
    public final ClientBuilder builder;
    public final ClientKey key;

    public Api(String name, ClientBuilder builder, ClientKey key) {
        this.name = name;
        this.builder = builder;
        this.key = key;
    }
}
