/*
 * Plays a short debug tone for a named sound: it checks the debug flag of the logger config, maps
 * the sound name to a ToneGenerator constant, and hands that constant to
 * BackgroundGeolocation.startTone.
 */
package com.dorbefen.locationmanager.logger;

import android.content.Context;
import android.media.ToneGenerator;

import com.dorbefen.locationmanager.adapter.BackgroundGeolocation;
import com.dorbefen.locationmanager.config.TSConfig;

/** Debug sounds: played only while logger.debug is on. The named sounds map to ToneGenerator tones. */
public final class TSMediaPlayer {
    /**
     * One eagerly created instance with no state; getInstance always returns it.
     */
    private static final TSMediaPlayer INSTANCE = new TSMediaPlayer();

    public static TSMediaPlayer getInstance() {
        return INSTANCE;
    }

    public void debug(Context context, String sound) {
        // The config is read on every call, so turning debug off takes effect from the next sound.
        if (!TSConfig.getInstance(context).logger().debug) return;
        int tone;
        // A null sound throws NullPointerException here; any other unlisted name gets the default
        // tone.
        switch (sound) {
            case "tslocationmanager_beep_trip_up_dry": tone = ToneGenerator.TONE_PROP_ACK; break;
            case "tslocationmanager_beep_trip_dry": tone = ToneGenerator.TONE_PROP_NACK; break;
            case "tslocationmanager_beep_trip_up_echo": tone = ToneGenerator.TONE_PROP_BEEP2; break;
            case "tslocationmanager_chime_short_on": tone = ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD; break;
            case "tslocationmanager_chime_short_off": tone = ToneGenerator.TONE_CDMA_ALERT_NETWORK_LITE; break;
            case "tslocationmanager_chime_short_chord_up": tone = ToneGenerator.TONE_CDMA_HIGH_L; break;
            case "tslocationmanager_marimba_drop": tone = ToneGenerator.TONE_CDMA_LOW_L; break;
            case "tslocationmanager_ooooiii3_full_vol": tone = ToneGenerator.TONE_CDMA_ALERT_INCALL_LITE; break;
            case "tslocationmanager_zap_fast": tone = ToneGenerator.TONE_PROP_PROMPT; break;
            default: tone = ToneGenerator.TONE_PROP_BEEP;
        }
        BackgroundGeolocation.getInstance(context).startTone(tone);
    }
}
