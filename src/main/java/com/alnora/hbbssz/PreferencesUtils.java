/*
 * Int helpers over the default shared preferences.
 */
package com.alnora.hbbssz;

import android.content.Context;
import android.preference.PreferenceManager;

public class PreferencesUtils {

    /**
     * @return -1 when unset
     */
    public static int getInt(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, -1);
    }

    public static void putInt(Context context, String key, int value) {
        // apply updates memory at once and writes to disk in the background.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }

    public static void putInt(String key, int value) {
        // Needs MyApp.onCreate to have run, since it uses the static instance.
        putInt(MyApp.getInstance(), key, value);
    }
}
