package com.iflytek.cloud;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.alnora.hbbssz.service.NetWorkTools;

/**
 * Stand-in for SpeechUtility of the iFlytek speech SDK, which no registry serves.
 * It answers from the device: the speech service app is looked up in the PackageManager.
 */
public class SpeechUtility {
    private static final String SERVICE_PACKAGE = "com.iflytek.speechcloud";
    private static SpeechUtility utility;

    private final Context context;

    private SpeechUtility(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * params is ignored here; the SDK reads its settings, such as the app id, from it.
     */
    public static synchronized SpeechUtility createUtility(Context context, String params) {
        utility = new SpeechUtility(context);
        return utility;
    }

    public static SpeechUtility getUtility() {
        return utility;
    }

    public boolean checkServiceInstalled() {
        try {
            context.getPackageManager().getPackageInfo(SERVICE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * opens the speech service's settings of the engine type
     */
    public void openEngineSettings(String type) {
        Intent intent = new Intent(SERVICE_PACKAGE + ".settings");
        intent.setPackage(SERVICE_PACKAGE);
        intent.putExtra("engine_type", type);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * where the speech service apk is downloaded from
     */
    public String getComponentUrl() {
        return NetWorkTools.getServerUrl() + "tts/SpeechService.apk";
    }
}
