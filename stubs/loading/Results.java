package loading;

import common.EmojiMetadata;

/** Stand-in for emoji2's MetadataRepoLoaderCallback: told the loaded emoji metadata or the failure. */
public interface Results {
    void onLoaded(EmojiMetadata metadata);

    void onFailed(Throwable error);
}
