package emoji;

import loading.Results;

/** Stand-in for emoji2's MetadataRepoLoader: loads the emoji font and its metadata. */
public interface MetadataLoader {
    void load(Results callback);
}
