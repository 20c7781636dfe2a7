/*
 * Reads the server base URL from preferences and downloads a URL into a file over
 * HttpURLConnection. The body is streamed into a sibling .tmp file, which is renamed onto the
 * target only after the whole body has been read. The caller gets the HTTP status back.
 */
package com.alnora.hbbssz.service;

import android.preference.PreferenceManager;

import com.alnora.hbbssz.MyApp;
import com.alnora.hbbssz.downloadPack.DownloadSceneObject;
import com.alnora.hbbssz.happytour.download.OnMultiDownloadInfoListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetWorkTools {

    /**
     * the content server, the setting "server_url"
     */
    public static String getServerUrl() {
        return PreferenceManager.getDefaultSharedPreferences(MyApp.getInstance())
                .getString("server_url", "http://localhost:8080/");
    }

    /**
     * base URL of the shared footprint images
     */
    public static String getShareUrl() {
        return getServerUrl() + "share/";
    }

    /**
     * downloads url into file, reporting the progress to listener when there is one
     * @return the HTTP status, -1 on an IO error
     */
    public static int downloadFile(String url, File file, DownloadSceneObject info, OnMultiDownloadInfoListener listener) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // 10 s to connect and 30 s between reads; a timeout raises an IOException, which gives
            // -1.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            int code = connection.getResponseCode();
            // Any code other than 200 is returned as it is, and no file is written.
            if (code != HttpURLConnection.HTTP_OK) {
                return code;
            }
            // This is -1 when the server sends no length, and the listener then gets -1 as the
            // total.
            long allLength = connection.getContentLength();
            // Creates the parent folders, such as image/ or audio/, before the temp file is
            // opened.
            file.getParentFile().mkdirs();
            File tmpFile = new File(file.getPath() + ".tmp");
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(tmpFile);
            byte[] buffer = new byte[64 * 1024];
            long nowLength = 0;
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
                nowLength += length;
                if (listener != null) {
                    // Progress follows every chunk of up to 64 KB, with num and total fixed at 1,
                    // then the bytes so far and the content length.
                    listener.onDownloadAction(info, 1, 1, nowLength, allLength);
                }
            }
            in.close();
            out.close();
            // A failed rename also gives -1, the same as an IO error.
            return tmpFile.renameTo(file) ? code : -1;
        } catch (IOException e) {
            MyApp.saveLog("downloadFile " + url + " " + e, "network.log");
            return -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
