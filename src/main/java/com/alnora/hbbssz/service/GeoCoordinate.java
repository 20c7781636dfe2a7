/*
 * Immutable latitude and longitude pair; GlobalParam replaces the whole object on each update
 * instead of changing it.
 */
package com.alnora.hbbssz.service;

public class GeoCoordinate {
    private double latitude;
    private double longitude;

    public GeoCoordinate(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
