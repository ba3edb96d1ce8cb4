package apicalls;

/**
 * Stand-in for Play services' ListenerHolder.ListenerKey: a listener and its type name.
 */
public final class ListenerKey {
    public final Object listener;
    public final String type;

    /**
     * No equals, unlike Play services' key.
     */
    public ListenerKey(Object listener, String type) {
        this.listener = listener;
        this.type = type;
    }
}
