package emoji;

/** Stand-in for emoji2's EmojiCompat.Config: the loader of the emoji font. */
public class EmojiConfig {
    public final MetadataLoader loader;

    public EmojiConfig(MetadataLoader loader) {
        this.loader = loader;
    }
}
