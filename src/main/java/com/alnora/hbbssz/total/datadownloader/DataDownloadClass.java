package com.alnora.hbbssz.total.datadownloader;

public class DataDownloadClass {

    public static final int DOWNLOAD_OK = 0;
    public static final int DOWNLOAD_NOFILE = 1;
    public static final int DOWNLOAD_ERROR = -1;

    public DataDownloadClass() {
    }

    // Stub: always reports success
    public int DownloadData(int id, int type) {
        return DOWNLOAD_OK;
    }

}
