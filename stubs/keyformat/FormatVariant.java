package keyformat;

/** Stand-in for Tink's AES-GCM-SIV parameters variant: how keys of the template prefix their output. */
public final class FormatVariant {
    public final String name;

    public FormatVariant(String name) {
        this.name = name;
    }
}
