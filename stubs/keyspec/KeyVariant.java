package keyspec;

/** Stand-in for Tink's AES-SIV parameters variant: how keys of the template prefix their output. */
public final class KeyVariant {
    public final String name;

    public KeyVariant(String name) {
        this.name = name;
    }
}
