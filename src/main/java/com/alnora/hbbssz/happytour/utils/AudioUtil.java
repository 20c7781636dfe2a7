package com.alnora.hbbssz.happytour.utils;

import android.media.MediaPlayer;

import java.util.Locale;

public class AudioUtil {

    /**
     * @return the duration of the audio file in seconds, 0 when it can't be read
     */
    public static int getAudioDuration(String path) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            // getDuration is in milliseconds and the division truncates, so 2999 ms gives 2.
            return mediaPlayer.getDuration() / 1000;
        } catch (Exception e) {
            return 0;
        } finally {
            // The player is released on every path, including the early return and the failure.
            mediaPlayer.release();
        }
    }

    public static String getDurationFormat(int seconds) {
        // Minutes are not capped at 60, so 3725 seconds gives "62:05".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
