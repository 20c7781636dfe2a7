package com.alnora.hbbssz.service;

import com.alnora.hbbssz.ApkXFInstaller;
import com.alnora.hbbssz.MyApp;
import com.alnora.hbbssz.PreferencesUtils;

/**
 * the app's speech service: speaks with the engine the guide settings chose
 */
public class TtsService {
    private int playMode;

    /**
     * takes the play mode saved under ApkXFInstaller.PlayModeKey: 1 iFlytek offline, 2 true voice, 3 online
     */
    public void changePlayMode() {
        // Only this call sets the mode. getPlayMode returns 0 until it has run.
        playMode = PreferencesUtils.getInt(MyApp.getInstance(), ApkXFInstaller.PlayModeKey);
    }

    public int getPlayMode() {
        return playMode;
    }
}
