package keyspec;

/** Stand-in for Tink's AES-SIV key parameters: key size in bytes and variant. */
public final class KeyParameters {
    public final int keySizeBytes;
    public final KeyVariant variant;

    public KeyParameters(int keySizeBytes, KeyVariant variant) {
        this.keySizeBytes = keySizeBytes;
        this.variant = variant;
    }
}
