/*
 * Wraps Location.distanceBetween to return the distance in metres between two coordinates.
 */
package com.alnora.hbbssz.service;

import android.location.Location;

public class LocalLocationService {

    /**
     * distance in metres between two positions
     */
    public static double compDist(double lat1, double lng1, double lat2, double lng2) {
        // One slot is enough: the distance goes in results[0], and bearings are written only into
        // longer arrays.
        float[] results = new float[1];
        Location.distanceBetween(lat1, lng1, lat2, lng2, results);
        return results[0];
    }
}
