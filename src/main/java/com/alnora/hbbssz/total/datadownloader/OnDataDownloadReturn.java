package com.alnora.hbbssz.total.datadownloader;

/**
 * Callback of DataDownloaderAsyncTask. DownloadService goes on to the audio only on DOWNLOAD_OK.
 */
public interface OnDataDownloadReturn {
    /**
     * @param result DataDownloadClass.DOWNLOAD_OK / DOWNLOAD_NOFILE / DOWNLOAD_ERROR
     */
    void onDataDownloadReturn(int result);
}
