/*
 * Holds the parsed fields of a tour data object and answers ITourData from them. The type is fixed
 * by each subclass constructor, and getTourId folds type and id into one key.
 */
package com.alnora.hbbssz.data;

import com.alnora.hbbssz.service.LocalLocationService;

import java.util.ArrayList;
import java.util.List;

/**
 * the fields the tour data objects share, read by DataLoad
 */
public class TourDataBase implements ITourData {
    public int id;
    public String name;
    public String thumb_image_file_md5;
    public double lat;
    public double lng;
    /** a country's cities, a city's scenes, a scene's spots */
    public final List<ITourData> sub = new ArrayList<>();
    /**
     * 0 city, 1 country, 2 scene, 3 spot; set once by the subclass.
     */
    private final int type;

    protected TourDataBase(int type) {
        this.type = type;
    }

    @Override
    public float getToSelfDistance(double lat, double lng) {
        return (float) LocalLocationService.compDist(this.lat, this.lng, lat, lng);
    }

    @Override
    public String getTourName() {
        return name;
    }

    @Override
    public String getThumbName() {
        return thumb_image_file_md5;
    }

    @Override
    public double getTourLat() {
        return lat;
    }

    @Override
    public double getTourLng() {
        return lng;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public int getTourType() {
        return type;
    }

    @Override
    public int getTourId() {
        // id times ten plus type: a scene with id 11 gives 112 and a spot with id 11 gives 113, so
        // equal ids of different types stay apart.
        return TourDataTool.getTourDataId(type, id);
    }
}
