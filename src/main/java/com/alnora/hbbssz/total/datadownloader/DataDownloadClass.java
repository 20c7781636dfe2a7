/*
 * Downloads the JSON data file for one type and id pair from the server and turns the HTTP status
 * into one of three result codes.
 */
package com.alnora.hbbssz.total.datadownloader;

import com.alnora.hbbssz.happytour.utils.DefinitionAdv;
import com.alnora.hbbssz.service.NetWorkTools;

import java.io.File;

public class DataDownloadClass {

    public static final int DOWNLOAD_OK = 0;
    public static final int DOWNLOAD_NOFILE = 1;
    public static final int DOWNLOAD_ERROR = -1;

    public DataDownloadClass() {
    }

    // fetches the tour's offline data file from the server into the data folder
    public int DownloadData(int id, int type) {
        int code = NetWorkTools.downloadFile(NetWorkTools.getServerUrl() + "data/" + type + "_" + id + ".json",
                new File(DefinitionAdv.getTourDataPath(type, id)), null, null);
        // A status of 200 gives DOWNLOAD_OK and 404 gives DOWNLOAD_NOFILE; anything else, for
        // example 500, gives DOWNLOAD_ERROR.
        return code == 200 ? DOWNLOAD_OK : code == 404 ? DOWNLOAD_NOFILE : DOWNLOAD_ERROR;
    }

}
