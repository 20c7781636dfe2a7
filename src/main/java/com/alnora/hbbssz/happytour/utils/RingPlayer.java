/*
 * Keeps one shared MediaPlayer for footprint audio, created through a lazily built synchronized
 * singleton. play reuses the prepared player when the same path comes again, so pause followed by
 * play resumes. A different path releases the old player and prepares a new one.
 */
package com.alnora.hbbssz.happytour.utils;

import android.media.MediaPlayer;

import com.alnora.hbbssz.MyApp;

import java.io.IOException;

/**
 * the player of the footprint audios
 */
public class RingPlayer {
    private static RingPlayer shareRingPlayer;
    public String currentPlayPath = "";
    private MediaPlayer mediaPlayer;

    public static synchronized RingPlayer getShareRingPlayer() {
        if (shareRingPlayer == null) {
            shareRingPlayer = new RingPlayer();
        }
        return shareRingPlayer;
    }

    /**
     * plays path, or goes on with it when it is paused
     */
    public void play(String path) {
        try {
            // Paths are compared ignoring case. After an IOException currentPlayPath is cleared,
            // so the next play of that path builds the player again.
            if (mediaPlayer == null || !path.equalsIgnoreCase(currentPlayPath)) {
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepare();
                currentPlayPath = path;
            }
            mediaPlayer.start();
        } catch (IOException e) {
            currentPlayPath = "";
            MyApp.saveLog("RingPlayer play " + path + " " + e, "RingPlayer.log");
        }
    }

    public void pause() {
        if (state() == 1) {
            mediaPlayer.pause();
        }
    }

    /**
     * @return 1 playing, 0 otherwise
     */
    public int state() {
        // Returns 0 before any play and when paused or finished, so pause then does nothing.
        return mediaPlayer != null && mediaPlayer.isPlaying() ? 1 : 0;
    }
}
