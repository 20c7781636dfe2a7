/*
 * Fetches the server's package list into a local cache file and returns its text inside an
 * IOStatusObject.
 */
package com.alnora.hbbssz.total.network;

import com.alnora.hbbssz.downloadPack.IOStatus;
import com.alnora.hbbssz.happytour.utils.DefinitionAdv;
import com.alnora.hbbssz.service.NetWorkTools;
import com.alnora.hbbssz.total.common.StringProcesser;

import java.io.File;
import java.io.IOException;

public class ConnectServerObject {

    /**
     * the list of downloadable packages; usecache answers from the saved copy when there is one
     */
    public IOStatusObject audiodowninfo(boolean usecache) {
        IOStatusObject ioStatusObject = new IOStatusObject();
        File cacheFile = new File(DefinitionAdv.getAppFolder() + "cache/audiodowninfo.json");
        // The network is skipped only when usecache is true and the cache file exists; otherwise a
        // fresh copy is downloaded over the old one.
        if (!usecache || !cacheFile.exists()) {
            int code = NetWorkTools.downloadFile(NetWorkTools.getServerUrl() + "audiodowninfo.json", cacheFile, null, null);
            if (code != 200) {
                // A negative code from downloadFile means an IO failure; any other code except 200
                // is reported as not-200.
                ioStatusObject.setError(code < 0 ? IOStatus.ERROR_IO_EXCEPTION : IOStatus.ERROR_NOT_200);
                return ioStatusObject;
            }
        }
        try {
            // A failed refresh has already returned, so this reads either the fresh download or
            // the kept copy.
            ioStatusObject.setRaw(StringProcesser.fileToString(cacheFile));
            ioStatusObject.setStatus(IOStatusObject.STATUS_OK);
        } catch (IOException e) {
            ioStatusObject.setError(IOStatus.ERROR_IO_EXCEPTION);
        }
        return ioStatusObject;
    }
}
