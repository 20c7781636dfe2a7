/*
 * Application object that publishes itself through a static instance and starts the iFlytek speech
 * utility and a TtsService. Its static helpers are built on that instance. Tour data comes from
 * DataLoad: the main tour is picked by two default-preference ints, and calcSceneListAround fills
 * a static list of nearby items that getTourDataListAround hands out. Other helpers append to log
 * files, fetch mid-size images and classify the active network.
 */
package com.alnora.hbbssz;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.ImageView;

import com.alnora.hbbssz.data.DataLoad;
import com.alnora.hbbssz.data.ITourData;
import com.alnora.hbbssz.data.TourDataBase;
import com.alnora.hbbssz.happytour.utils.DefinitionAdv;
import com.alnora.hbbssz.image.ImageDownLoader;
import com.alnora.hbbssz.service.GeoCoordinate;
import com.alnora.hbbssz.service.GlobalParam;
import com.alnora.hbbssz.service.NetWorkTools;
import com.alnora.hbbssz.service.TtsService;
import com.alnora.hbbssz.total.imagedownloader.ImageDownloaderClass;
import com.alnora.hbbssz.total.imagedownloader.OnImageDownloadedReturn;
import com.alnora.hbbssz.trace.DateUtil;
import com.iflytek.cloud.SpeechUtility;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MyApp extends Application {
    private static final int AROUND_DISTANCE = 10000; // 周边 metres

    private static MyApp instance;
    /**
     * Replaced, not changed in place, by calcSceneListAround, so a list already handed out keeps
     * its old contents.
     */
    private static List<ITourData> tourDataListAround = new ArrayList<>();
    private TtsService ttsService;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else so that static helpers reading instance work from here on;
        // before onCreate they would see null.
        instance = this;
        SpeechUtility.createUtility(this, "appid=" + getPackageName());
        ttsService = new TtsService();
        ttsService.changePlayMode();
    }

    public static MyApp getInstance() {
        return instance;
    }

    /**
     * appends a line to the log file fileName in the app's log folder
     */
    public static synchronized void saveLog(String text, String fileName) {
        // mkdirs runs before the writer opens because FileWriter does not create missing folders.
        // The method is synchronized so lines from different threads do not interleave.
        File folder = new File(DefinitionAdv.getAppFolder() + "log");
        folder.mkdirs();
        try {
            // true opens the file in append mode, so each call adds one timestamped line; on an
            // IOException the line is logged and lost.
            FileWriter writer = new FileWriter(new File(folder, fileName), true);
            writer.write(DateUtil.getFootLineTimeString(DateUtil.getMillis()) + " " + text + "\n");
            writer.close();
        } catch (IOException e) {
            Log.e("MyApp", "saveLog " + fileName, e);
        }
    }

    /**
     * the mid image of md5, downloaded from the server when absent; the result comes on the main thread
     */
    public void loadMidImageUnlimted(String md5, ImageView imageView, OnImageDownloadedReturn onImageDownloadedReturn) {
        ImageDownLoader.getInstance().downloadImage(
                NetWorkTools.getServerUrl() + "image/" + md5 + "_" + ImageDownloaderClass.mid,
                DefinitionAdv.getImageSavePath(md5, ImageDownloaderClass.mid), imageView, onImageDownloadedReturn);
    }

    /**
     * the spots of the main tour data
     */
    public static List<ITourData> getITourDataList() {
        TourDataBase mainTourData = (TourDataBase) instance.getMainTourData();
        // A missing or unreadable main tour yields an empty list; otherwise the loaded object's
        // own sub list is returned.
        return mainTourData == null ? new ArrayList<ITourData>() : mainTourData.sub;
    }

    /**
     * collects the downloaded tour data near the rough location
     */
    public static void calcSceneListAround() {
        GeoCoordinate location = GlobalParam.getInstance().getLocationRough();
        List<ITourData> around = new ArrayList<>();
        Set<Integer> tourIds = new HashSet<>();
        for (TourDataBase tourData : DataLoad.loadAll()) {
            // The tour object itself is put first so it is tested before its direct children;
            // deeper levels are not checked.
            List<ITourData> items = new ArrayList<>(tourData.sub);
            items.add(0, tourData);
            for (ITourData item : items) {
                // Keeps items within 10000 m of the rough location. tourIds.add returns false for
                // a key already seen, so an item found both in its own file and in its parent's
                // list is added once, in first-seen order.
                if (item.getToSelfDistance(location.getLatitude(), location.getLongitude()) < AROUND_DISTANCE
                        && tourIds.add(item.getTourId())) {
                    around.add(item);
                }
            }
        }
        tourDataListAround = around;
    }

    public static List<ITourData> getTourDataListAround() {
        return tourDataListAround;
    }

    /**
     * @return 0 no network, 1 wifi, 2 mobile
     */
    public static int checkNetworkStatus() {
        ConnectivityManager connectivityManager = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network, or one that is not connected, is reported as 0.
        if (networkInfo == null || !networkInfo.isConnected()) {
            return 0;
        }
        // Any connected type other than wifi, not only cellular, is reported as 2.
        return networkInfo.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    public boolean isMobileNetwork() {
        return checkNetworkStatus() == 2;
    }

    /**
     * the tour the app is set to: the settings "main_tour_type" and "main_tour_id"
     */
    public ITourData getMainTourData() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // An unset key passes -1 to DataLoad, which returns null when no file exists at that path.
        return DataLoad.load(preferences.getInt("main_tour_type", -1), preferences.getInt("main_tour_id", -1));
    }

    public TtsService getTtsServcie() {
        return ttsService;
    }
}
