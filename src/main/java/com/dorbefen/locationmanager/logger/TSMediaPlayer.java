package com.dorbefen.locationmanager.logger;

import android.content.Context;

import com.dorbefen.locationmanager.config.TSConfig;

/** Debug sounds: played only while logger.debug is on. */
public final class TSMediaPlayer {
    private static final TSMediaPlayer INSTANCE = new TSMediaPlayer();

    public static TSMediaPlayer getInstance() {
        return INSTANCE;
    }

    public void debug(Context context, String sound) {
        if (!TSConfig.getInstance(context).logger().debug) return;
        throw new UnsupportedOperationException("not yet: [logger]");
    }
}
