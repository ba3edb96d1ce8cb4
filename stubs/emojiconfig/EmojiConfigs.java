package emojiconfig;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.provider.FontRequest;

import emoji.EmojiConfig;
import emoji.FontMetadataLoader;

/** Stand-in for emoji2's DefaultEmojiCompatConfig: the config of the system's emoji font provider, or null without one. */
public final class EmojiConfigs {
    private EmojiConfigs() {
    }

    public static EmojiConfig create(Context context) {
        for (ResolveInfo info : context.getPackageManager().queryIntentContentProviders(
                new Intent("androidx.content.action.LOAD_EMOJI_FONT"), 0)) {
            ProviderInfo provider = info.providerInfo;
            if (provider != null && provider.applicationInfo != null
                    && (provider.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                // Unlike emoji2, which also passes the provider package's signing certificates,
                // this stub builds the request without them.
                FontRequest request = new FontRequest(provider.authority, provider.packageName, "emojicompat-emoji-font");
                return new EmojiConfig(new FontMetadataLoader(context, request));
            }
        }
        return null;
    }
}
