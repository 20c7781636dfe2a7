/*
 * Singleton for the rough location, plus static accessors for the settings. The location lives
 * only in memory and is (0,0) until setLocationRough is called. Settings are read from the default
 * SharedPreferences on each call, except auto play: it is cached in a static field after the first
 * read, so a value set for this session only can override the saved one.
 */
package com.alnora.hbbssz.service;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.alnora.hbbssz.MyApp;

/**
 * the app's state and settings; the settings persist in the app's SharedPreferences
 */
public class GlobalParam {
    private static GlobalParam instance;
    private static Boolean appAutoPlay;

    /**
     * The starting (0,0) lies outside the isChina box, so isChina is false until a real location
     * is set.
     */
    private GeoCoordinate locationRough = new GeoCoordinate(0, 0);

    public static synchronized GlobalParam getInstance() {
        if (instance == null) {
            instance = new GlobalParam();
        }
        return instance;
    }

    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(MyApp.getInstance());
    }

    public GeoCoordinate getLocationRough() {
        return locationRough;
    }

    public void setLocationRough(double latitude, double longitude) {
        // A new object per update, so a caller still holding the old one keeps a matching latitude
        // and longitude.
        locationRough = new GeoCoordinate(latitude, longitude);
    }

    /**
     * the rough location lies in China
     */
    public boolean isChina() {
        double lat = locationRough.getLatitude();
        double lng = locationRough.getLongitude();
        // A rectangle with exclusive bounds, not a border test: lat 30, lng 120 passes, while lat
        // 30, lng 140 fails on longitude.
        return lat > 3.86 && lat < 53.56 && lng > 73.66 && lng < 135.05;
    }

    public void setScenicAreaRecordFoots(boolean record) {
        preferences().edit().putBoolean("scenic_area_record_foots", record).apply();
    }

    public static boolean isWalkMode() {
        return preferences().getBoolean("walk_mode", false);
    }

    /**
     * @return 1 single-tour edition, 2 fence mode, 0 otherwise
     */
    public static int getCurrentAppType() {
        return preferences().getInt("app_type", 0);
    }

    /**
     * @return 1 trial edition
     */
    public static int getAppVersionCode() {
        return preferences().getInt("app_version_code", 0);
    }

    public static boolean isLiveVoice() {
        return preferences().getBoolean("live_voice", false);
    }

    public static boolean getShowCommodSpot() {
        return preferences().getBoolean("show_commod_spot", true);
    }

    public static void setShowCommodSpot(boolean show) {
        preferences().edit().putBoolean("show_commod_spot", show).apply();
    }

    public static boolean getShowPeripherySpot() {
        return preferences().getBoolean("show_periphery_spot", true);
    }

    public static void setShowPeripherySpot(boolean show) {
        preferences().edit().putBoolean("show_periphery_spot", show).apply();
    }

    public static boolean getAppAutoPlay() {
        // The preference is read only on the first call; after that the static field answers,
        // including values set with save false.
        if (appAutoPlay == null) {
            appAutoPlay = preferences().getBoolean("app_auto_play", true);
        }
        return appAutoPlay;
    }

    /**
     * @param save keep it for the next start too
     */
    public static void setAppAutoPlay(boolean autoPlay, boolean save) {
        // With save false the value lasts only until the process ends; the next start reads the
        // stored value again.
        appAutoPlay = autoPlay;
        if (save) {
            preferences().edit().putBoolean("app_auto_play", autoPlay).apply();
        }
    }
}
