/*
 * Picks out, from the app's tour data list, the hot spots whose fence circle contains the last
 * rough location.
 */
package com.alnora.hbbssz.floatwindow;

import com.alnora.hbbssz.MyApp;
import com.alnora.hbbssz.data.HotSpot;
import com.alnora.hbbssz.data.ITourData;
import com.alnora.hbbssz.service.GeoCoordinate;
import com.alnora.hbbssz.service.GlobalParam;

import java.util.ArrayList;
import java.util.List;

public class FenceTool {

    /**
     * the main tour's spots whose fence holds the rough location
     */
    public static List<ITourData> getPointPlayList() {
        List<ITourData> list = new ArrayList<>();
        GeoCoordinate location = GlobalParam.getInstance().getLocationRough();
        for (ITourData tourData : MyApp.getITourDataList()) {
            // Only HotSpot entries count, since only they carry a radius; a spot whose distance
            // equals its radius is kept, and before any location update the rough location is
            // (0,0).
            if (tourData instanceof HotSpot && tourData.getToSelfDistance(location.getLatitude(),
                    location.getLongitude()) <= ((HotSpot) tourData).radius) {
                list.add(tourData);
            }
        }
        return list;
    }
}
