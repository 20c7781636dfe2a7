/*
 * Builds the local paths under the app's internal files folder and the server URLs, and reads the
 * debug and locale switches. getAppFolder ends in a slash so the others append subfolders to it.
 * Data and audio are keyed by type and id, so the same pair names a package's JSON file, its audio
 * folder and its zip.
 */
package com.alnora.hbbssz.happytour.utils;

import android.preference.PreferenceManager;

import com.alnora.hbbssz.MyApp;
import com.alnora.hbbssz.data.TourDataTool;
import com.alnora.hbbssz.service.NetWorkTools;

/**
 * the app's folders, server paths and switches
 */
public class DefinitionAdv {

    public static String getAppFolder() {
        return MyApp.getInstance().getFilesDir().getAbsolutePath() + "/";
    }

    public static String getImageSavePath(String md5, int size) {
        // For example, md5 "ab" and size 320 give <files>/image/ab_320, with no extension.
        return getAppFolder() + "image/" + md5 + "_" + size;
    }

    public static int getScreenWidth() {
        return MyApp.getInstance().getResources().getDisplayMetrics().widthPixels;
    }

    public static String getFootfolder(String lineMd5) {
        return getAppFolder() + "foot/" + lineMd5 + "/";
    }

    /** the offline data files */
    public static String getTourDataFolder() {
        return getAppFolder() + "data/";
    }

    public static String getTourDataPath(int type, int id) {
        // For example, type 2 and id 15 give <files>/data/2_15.json.
        return getTourDataFolder() + type + "_" + id + ".json";
    }

    /** the folder the tour's audio package is unzipped into; its zip is this path + ".zip" */
    public static String getTourAudioPath(int type, int id) {
        return getAppFolder() + "audio/" + type + "_" + id;
    }

    public static boolean getDebugStatus() {
        return PreferenceManager.getDefaultSharedPreferences(MyApp.getInstance()).getBoolean("debug_status", false);
    }

    public static boolean isDebugObject(int id, int type) {
        // The check uses the combined tour id from TourDataTool, not the raw id; while the debug
        // id array is empty this returns false.
        int tourId = TourDataTool.getTourDataId(type, id);
        for (int debugTourId : DefinitionAdvPara.sArrayDebugTourId) {
            if (debugTourId == tourId) {
                return true;
            }
        }
        return false;
    }

    /** 真人发音 true-voice folder */
    public static String getMenAudioSavePath() {
        return getAppFolder() + "tmppat";
    }

    public static boolean isChinese() {
        // Only the language code is compared, so zh_CN and zh_TW both return true.
        return MyApp.getInstance().getResources().getConfiguration().locale.getLanguage().equals("zh");
    }

    /** the true-voice package */
    public static String getAudioDownUrl() {
        return NetWorkTools.getServerUrl() + "tts/tmppat.zip";
    }
}
