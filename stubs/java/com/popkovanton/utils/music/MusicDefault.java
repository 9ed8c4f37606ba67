/*
 * Stand-in for the background music helper library (not served by any registry here): one
 * looping MediaPlayer for the raw track the app sets, switched on and off by the sound button.
 */
package com.popkovanton.utils.music;

import android.content.Context;
import android.media.MediaPlayer;

public class MusicDefault {
    private static MusicDefault instance;

    private final Context context;
    private MediaPlayer player;
    private int musicRes;
    private boolean soundEnable = true;

    private MusicDefault(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized MusicDefault getInstance(Context context) {
        if (instance == null) instance = new MusicDefault(context);
        return instance;
    }

    public boolean isSoundEnable() {
        return soundEnable;
    }

    /**
     * Toggles the music: off pauses the track, on starts it again.
     */
    public void setSoundEnable() {
        soundEnable = !soundEnable;
        if (soundEnable) initSoundOnOff();
        else pause();
    }

    /**
     * Starts the track when music is on and a track has been set.
     */
    public void initSoundOnOff() {
        if (!soundEnable || musicRes == 0) return;
        if (player == null) {
            player = MediaPlayer.create(context, musicRes);
            if (player == null) return;
            player.setLooping(true);
        }
        if (!player.isPlaying()) player.start();
    }

    public void pause() {
        if (player != null && player.isPlaying()) player.pause();
    }

    public void setMusicRes(int musicRes) {
        if (this.musicRes == musicRes) return;
        this.musicRes = musicRes;
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
