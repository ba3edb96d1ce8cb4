package features;

/**
 * Stand-in for Play services' Api.ClientKey.
 */
public final class ClientKey {
    public final int id;

    public ClientKey(int id) {
        this.id = id;
    }
}
