/*
 * Checks whether the Play Store installed this app, and opens a package's page in the Play Store
 * app.
 */
package com.alnora.hbbssz.happytour.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class GooglePlayUtil {
    private static final String GOOGLE_PLAY_PACKAGE = "com.android.vending";

    /**
     * the app was installed from the Play store
     */
    public static boolean isGoogle(Activity activity) {
        return GOOGLE_PLAY_PACKAGE.equals(activity.getPackageManager().getInstallerPackageName(activity.getPackageName()));
    }

    public static void OpenGoogleApp(Activity activity, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // Pinning the intent to the store package means that, when the store is missing,
        // startActivity throws ActivityNotFoundException instead of offering other apps.
        intent.setPackage(GOOGLE_PLAY_PACKAGE);
        activity.startActivity(intent);
    }
}
