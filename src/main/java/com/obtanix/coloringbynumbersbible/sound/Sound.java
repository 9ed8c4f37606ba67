/*
 * Lazily created app-wide singleton that plays short system tones for a click, a finished colour
 * and a finished picture. Each call checks the sound setting first, and the tone generator is
 * built on first use.
 */
package com.obtanix.coloringbynumbersbible.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

import com.popkovanton.utils.music.MusicDefault;

/**
 * Short effect tones, silent while the sound button has sound off.
 */
public class Sound {
    /**
     * Created on the first getInstance call; later context arguments are ignored.
     */
    private static Sound instance;

    private final Context context;
    private ToneGenerator toneGenerator;

    private Sound(Context context) {
        // Keeps the application context, so the singleton holds no activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized Sound getInstance(Context context) {
        if (instance == null) instance = new Sound(context);
        return instance;
    }

    public void playSound(SoundType type) {
        if (!MusicDefault.getInstance(context).isSoundEnable()) return;
        // Created only once sound is on and a tone is asked for, at volume 80 of 100 on the music
        // stream. It is then kept for all later calls.
        if (toneGenerator == null) toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
        // Durations are in milliseconds: a 50 ms click, 300 ms for a colour, and 800 ms for the
        // picture.
        switch (type) {
            case CLICK:
                toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 50);
                break;
            case COLOR_WIN:
                toneGenerator.startTone(ToneGenerator.TONE_PROP_ACK, 300);
                break;
            case WIN:
                toneGenerator.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 800);
                break;
        }
    }
}
