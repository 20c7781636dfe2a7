package com.alnora.hbbssz.data;

import com.alnora.hbbssz.happytour.utils.DefinitionAdv;

import java.io.File;

public class TourDataTool {

    /**
     * one key for a type and an id
     */
    public static int getTourDataId(int type, int id) {
        // Keys stay unique while the type stays within 0 to 9. For example, type 2 with id 11
        // gives 112. An id above about 214 million overflows int.
        return id * 10 + type;
    }

    /**
     * the tour's audio package is downloaded and unzipped into its audio folder
     */
    public static boolean isAudioDataComplete(int id, int type) {
        String path = DefinitionAdv.getTourAudioPath(type, id);
        String[] files = new File(path).list();
        // The data counts as complete only when the folder has entries and no ".zip" file of the
        // same name remains next to it.
        return files != null && files.length > 0 && !new File(path + ".zip").exists();
    }
}
