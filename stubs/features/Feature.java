package features;

/**
 * Stand-in for Play services' Feature: a capability that a service advertises, with its version.
 */
public final class Feature {
    public final String name;
    private final long version;

    public Feature(String name, long version) {
        this.name = name;
        this.version = version;
    }

    public long version() {
        return version;
    }
}
