package keyformat;

/** Stand-in for Tink's AES-GCM-SIV key format: key size in bytes and variant. */
public final class KeyFormat {
    public final int keySizeBytes;
    public final FormatVariant variant;

    public KeyFormat(int keySizeBytes, FormatVariant variant) {
        this.keySizeBytes = keySizeBytes;
        this.variant = variant;
    }
}
