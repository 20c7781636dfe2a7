/*
 * Android service that keeps a static queue of packages and downloads them one at a time. New
 * items arrive by local broadcast, are deduplicated by id and type, and trigger downloadNext. Each
 * item first fetches its offline data through DataDownloaderAsyncTask, then its audio zip on a
 * worker thread through NetWorkTools, with this class as the progress listener, and the zip is
 * unzipped into the tour's audio folder. finishItem goes back to the main thread to dequeue the
 * item, clear the busy flag and start the next one. Each stage is announced by a local broadcast
 * carrying id, type, downloadType and the lengths.
 */
package com.alnora.hbbssz.total.download;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.alnora.hbbssz.MyApp;
import com.alnora.hbbssz.downloadPack.DownloadSceneObject;
import com.alnora.hbbssz.downloadPack.UnZipClass;
import com.alnora.hbbssz.happytour.download.OnMultiDownloadInfoListener;
import com.alnora.hbbssz.happytour.utils.DefinitionAdv;
import com.alnora.hbbssz.service.NetWorkTools;
import com.alnora.hbbssz.total.datadownloader.DataDownloadClass;
import com.alnora.hbbssz.total.datadownloader.DataDownloaderAsyncTask;
import com.alnora.hbbssz.total.datadownloader.OnDataDownloadReturn;
import com.alnora.hbbssz.total.model.DownloadDataPackageObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * downloads the queued packages one by one: the offline data (downloadType 1), then the audio zip
 * (downloadType 2), which is unzipped into the tour's audio folder
 */
public class DownloadService extends Service implements OnMultiDownloadInfoListener {
    /**
     * The local action that sendAddDownloadBoradcast sends and onCreate listens for.
     */
    private static final String ADD_DOWNLOAD_ACTION = "ADD_DOWNLOAD_ACTION";

    /**
     * Set in onCreate and cleared in onDestroy, so other code can tell whether the service is
     * alive.
     */
    public static boolean isServiceStart = false;
    /**
     * Static, so the queue and isThisItemDownload don't depend on a service instance; index 0 is
     * the item in progress.
     */
    private static final List<DownloadDataPackageObject> downloadList = new ArrayList<>();

    /**
     * Keeps downloads serial: set when an item starts, cleared only in finishItem.
     */
    private boolean isDownloading = false;
    private Handler handler;
    private BroadcastReceiver addReceiver;

    public static void startDownloadService(Context context) {
        context.startService(new Intent(context, DownloadService.class));
    }

    /**
     * The list is copied into an ArrayList because putExtra needs a Serializable. The receiver
     * exists only after onCreate, so startDownloadService has to run first or the broadcast
     * reaches no one.
     */
    public static void sendAddDownloadBoradcast(Context context, List<DownloadDataPackageObject> list) {
        Intent intent = new Intent(ADD_DOWNLOAD_ACTION);
        intent.putExtra("list", new ArrayList<>(list));
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * @return the item's place in the queue, -1 when it is not queued
     */
    public static int isThisItemDownload(int id, int type) {
        for (int i = 0; i < downloadList.size(); i++) {
            if (downloadList.get(i).getId() == id && downloadList.get(i).getType() == type) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isServiceStart = true;
        // Created on the main thread in onCreate, so the runnables finishItem posts run there.
        handler = new Handler();
        addReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Items already queued with the same id and type are skipped, so sending the same
                // add twice doesn't download twice.
                List<DownloadDataPackageObject> list = (List<DownloadDataPackageObject>) intent.getSerializableExtra("list");
                for (DownloadDataPackageObject item : list) {
                    if (isThisItemDownload(item.getId(), item.getType()) == -1) {
                        downloadList.add(item);
                    }
                }
                // Returns at once while an item is running; the new items wait their turn.
                downloadNext();
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(addReceiver, new IntentFilter(ADD_DOWNLOAD_ACTION));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command announces the service by a local broadcast; START_NOT_STICKY means
        // the system won't restart it after killing it.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("START_SERVICE_BROADCAST_ACTION"));
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        isServiceStart = false;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(addReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void downloadNext() {
        // Nothing starts while busy or when the queue is empty.
        if (isDownloading || downloadList.isEmpty()) {
            return;
        }
        isDownloading = true;
        final DownloadDataPackageObject item = downloadList.get(0);
        // The first broadcast has downloadType 1 with allLength 1 and nowLength 0, marking the
        // data stage.
        sendDownloadBroadcast("DOWNLOAD_ACTION_PROGRESS", item, 1, 1, 0);
        new DataDownloaderAsyncTask(item.getId(), item.getType(), new OnDataDownloadReturn() {
            @Override
            public void onDataDownloadReturn(int result) {
                // A failed data download skips the audio stage and ends the item as paused.
                if (result != DataDownloadClass.DOWNLOAD_OK) {
                    onDownloadFailed(item, "offline data " + result, false);
                    return;
                }
                new Thread() {
                    @Override
                    public void run() {
                        // The zip URL and the local zip share the type_id key: type 2, id 15
                        // fetches audio/2_15.zip into <files>/audio/2_15.zip.
                        String url = NetWorkTools.getServerUrl() + "audio/" + item.getType() + "_" + item.getId() + ".zip";
                        File zipFile = new File(DefinitionAdv.getTourAudioPath(item.getType(), item.getId()) + ".zip");
                        // downloadFile blocks, so it runs on its own thread; the callbacks below
                        // therefore arrive off the main thread, which is why finishItem posts to
                        // the handler.
                        if (NetWorkTools.downloadFile(url, zipFile, item, DownloadService.this) == 200) {
                            onDownloadComplete(item, zipFile.getPath());
                        } else {
                            onDownloadFailed(item, url, false);
                        }
                    }
                }.start();
            }
        }).execute();
    }

    @Override
    public void onDownloadAction(DownloadSceneObject info, int num, int total, long actualReceive, long totalReceive) {
        // Audio-stage progress. The broadcast takes the total before the received count, so
        // allLength is the content length and nowLength the bytes received so far.
        sendDownloadBroadcast("DOWNLOAD_ACTION_PROGRESS", info, 2, totalReceive, actualReceive);
    }

    @Override
    public void onDownloadComplete(DownloadSceneObject info, String saveFilePath) {
        sendDownloadBroadcast("DOWNLOAD_ACTION_UNZIP", info, 2, 0, 0);
        // The unzip runs on the download thread, into the folder whose path is the zip's minus
        // ".zip". An unzip status other than OK is announced as paused.
        int status = new UnZipClass(new File(saveFilePath),
                DefinitionAdv.getTourAudioPath(info.getType(), info.getId()), true, null).unZip();
        finishItem(info, status == UnZipClass.UNZIP_STATUS_OK ? "DOWNLOAD_ACTION_SUCCESS" : "DOWNLOAD_ACTION_PAUSE");
    }

    @Override
    public void onDownloadFailed(DownloadSceneObject info, String message, boolean bSuccess) {
        // Failures are logged under the package name, announced as paused, and the queue moves on.
        MyApp.saveLog("onDownloadFailed " + info.getName() + " " + message, "DownloadService.log");
        finishItem(info, "DOWNLOAD_ACTION_PAUSE");
    }

    @Override
    public void onDownloadForceStop(DownloadSceneObject info, String message) {
        onDownloadFailed(info, message, false);
    }

    /**
     * takes the item off the queue on the main thread, tells its end and goes on with the next
     */
    private void finishItem(final DownloadSceneObject info, final String action) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Removal matches the object downloadNext took from index 0. The busy flag is
                // cleared before downloadNext so the next item can start.
                downloadList.remove(info);
                isDownloading = false;
                sendDownloadBroadcast(action, info, 2, 0, 0);
                downloadNext();
            }
        });
    }

    private void sendDownloadBroadcast(String action, DownloadSceneObject info, int downloadType, long allLength, long nowLength) {
        // Receivers tell the stages apart by action and downloadType: 1 for data, 2 for audio.
        Intent intent = new Intent(action);
        intent.putExtra("id", info.getId());
        intent.putExtra("type", info.getType());
        intent.putExtra("downloadType", downloadType);
        intent.putExtra("allLength", allLength);
        intent.putExtra("nowLength", nowLength);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
