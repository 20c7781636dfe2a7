/*
 * Runs DataDownloadClass.DownloadData on a background thread, then passes its result code to the
 * callback on the main thread.
 */
package com.alnora.hbbssz.total.datadownloader;

import android.os.AsyncTask;

public class DataDownloaderAsyncTask extends AsyncTask<Void, Integer, Integer> {

    private int id;
    private int type;
    private OnDataDownloadReturn onDataDownloadReturn;

    public DataDownloaderAsyncTask(int id, int type, OnDataDownloadReturn onDataDownloadReturn) {
        this.id = id;
        this.type = type;
        this.onDataDownloadReturn = onDataDownloadReturn;
    }

    @Override
    protected Integer doInBackground(Void... params) {

        if (!isCancelled()) {
            return new DataDownloadClass().DownloadData(id, type);
        }
        // Null is returned only when the task was cancelled before the download began; AsyncTask
        // then calls onCancelled instead of onPostExecute, so the callback never gets it.
        return null;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        if (!isCancelled()) {
            onDataDownloadReturn.onDataDownloadReturn(integer);
        }
    }
}
