package emoji;

import common.EmojiMetadata;

import java.util.concurrent.ThreadPoolExecutor;

import loading.Results;

/** Stand-in for emoji2's default-config load callback: passes the outcome on, then shuts the load's executor down. */
public class LoadCallback implements Results {
    public final Results delegate;
    public final ThreadPoolExecutor executor;

    public LoadCallback(Results delegate, ThreadPoolExecutor executor) {
        this.delegate = delegate;
        this.executor = executor;
    }

    @Override
    public void onLoaded(EmojiMetadata metadata) {
        try {
            delegate.onLoaded(metadata);
        } finally {
            executor.shutdown();
        }
    }

    @Override
    public void onFailed(Throwable error) {
        try {
            delegate.onFailed(error);
        } finally {
            executor.shutdown();
        }
    }
}
