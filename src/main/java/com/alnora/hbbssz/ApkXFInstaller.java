/*
 * Fetches an extra download chosen by the static iCurrentChoice: for 1 an apk saved into the app
 * folder and handed to the system installer, for 2 a zip saved beside the male audio path and
 * unpacked there. downLoadDialogWarn asks before downloading and then calls dialogDownLoad. That
 * method downloads on a worker thread and posts the outcome back through a Handler to update the
 * UI. For choice 2 the views given to setUpZipLayout are changed on success, so that call must
 * come first.
 */
package com.alnora.hbbssz;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Toast;

import com.alnora.hbbssz.downloadPack.UnZipClass;
import com.alnora.hbbssz.happytour.utils.DefinitionAdv;
import com.alnora.hbbssz.service.NetWorkTools;
import com.iflytek.cloud.SpeechUtility;

import java.io.File;

/**
 * downloads and installs the iFlytek speech apk, or downloads the true-voice package
 */
public class ApkXFInstaller {
    public static final String PlayModeKey = "PlayModeKey";

    public static boolean CALL_DOWN_SUCESS = false;
    public static boolean INSTALLE_SET_APK = false;
    public static boolean INSTALLE_APK = false;
    public static boolean IS_SET_TITLE = false;
    /** 1 iFlytek apk, 2 true-voice package */
    public static int iCurrentChoice = 1;

    private Activity activity;
    private RadioButton zipRadioButton;
    private Button zipButton;

    public ApkXFInstaller(Activity activity) {
        this.activity = activity;
    }

    /**
     * the views to update when the true-voice package is in
     */
    public void setUpZipLayout(RadioButton radioButton, Button button) {
        zipRadioButton = radioButton;
        zipButton = button;
    }

    private static File getApkFile() {
        return new File(DefinitionAdv.getAppFolder() + "SpeechService.apk");
    }

    /**
     * the apk is fully downloaded
     */
    public static boolean fullApk(Activity activity) {
        // Checks only that the file exists, not its size or content.
        return getApkFile().exists();
    }

    public void installApk() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The package-archive MIME type routes the file to the system installer.
        intent.setDataAndType(Uri.fromFile(getApkFile()), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * downloads url with a progress dialog: the apk for choice 1, the true-voice package for choice 2
     */
    public void dialogDownLoad(final String url) {
        // Copied once so that a later change of the static choice cannot switch the target file or
        // the success branch midway.
        final int choice = iCurrentChoice;
        final File file = choice == 1 ? getApkFile() : new File(DefinitionAdv.getMenAudioSavePath() + ".zip");
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Indeterminate because no progress callback is passed to the download.
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(activity.getString(R.string.download));
        progressDialog.show();
        // Created on the calling thread, which must have a Looper (the UI thread here), so the
        // posted result runs there.
        final Handler handler = new Handler();
        new Thread() {
            @Override
            public void run() {
                // Success needs HTTP 200 and, for choice 2, an unzip returning UNZIP_STATUS_OK.
                // The && short-circuits, so the zip is unpacked only after a 200 and choice 1
                // never unzips.
                final boolean success = NetWorkTools.downloadFile(url, file, null, null) == 200
                        && (choice == 1 || new UnZipClass(file, DefinitionAdv.getMenAudioSavePath(), true, null).unZip() == UnZipClass.UNZIP_STATUS_OK);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        // Any failure, whether in the download or the unzip, shows the same
                        // network-failure toast.
                        if (!success) {
                            Toast.makeText(activity, activity.getString(R.string.failinternet), Toast.LENGTH_LONG).show();
                        } else if (choice == 1) {
                            installApk();
                            INSTALLE_APK = true;
                        } else {
                            // Enables the package's radio button and hides its download button;
                            // needs setUpZipLayout to have been called.
                            zipRadioButton.setClickable(true);
                            zipRadioButton.setTextColor(activity.getResources().getColor(R.color.transparent));
                            zipButton.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * warns of the mobile network, downloads on confirm
     */
    public void downLoadDialogWarn() {
        new AlertDialog.Builder(activity, R.style.total_material_design_alert_dialog)
                .setTitle(activity.getString(R.string.warning))
                .setMessage(activity.getString(R.string.mobile_network_warning))
                .setPositiveButton(activity.getString(R.string.download), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The URL is picked from iCurrentChoice at the moment of the click: the
                        // speech component URL for 1, the audio package URL otherwise.
                        dialogDownLoad(iCurrentChoice == 1 ? SpeechUtility.getUtility().getComponentUrl() : DefinitionAdv.getAudioDownUrl());
                    }
                })
                .setNegativeButton(activity.getString(R.string.cancel), null)
                .show();
    }
}
