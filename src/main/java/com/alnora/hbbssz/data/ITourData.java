package com.alnora.hbbssz.data;

/**
 * a tour data object; type 0 city, 1 country, 2 scene, 3 spot
 */
public interface ITourData {
    /** distance in metres from the given position */
    float getToSelfDistance(double lat, double lng);

    String getTourName();

    String getThumbName();

    double getTourLat();

    double getTourLng();

    int getId();

    int getTourType();

    /**
     * Combines type and id into one key, so equal ids of different types stay apart.
     */
    int getTourId();
}
