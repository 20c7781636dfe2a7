/*
 * Serializable holder for one spot: three ids, name, description, thumbnail reference, coordinates
 * and object type, all fixed when it is constructed.
 */
package com.alnora.hbbssz.total.model;

import java.io.Serializable;

public class SpotObject implements Serializable {

    private int complex_id;
    private int day_id;
    private int sort_id;
    private String name;
    private String desc;
    private int thumb_file_id;
    private String thumb_file_md5;
    private double lat;
    private double lng;
    private int object_type_id;

    public String getThumb_file_md5() {
        // Falls back to the file id only when the md5 is null; unlike CityObject and SceneObject,
        // an empty md5 is returned unchanged.
        return thumb_file_md5 == null ? thumb_file_id + "" : thumb_file_md5;
    }

    /**
     * thumb_file_md5 is the last parameter, after object_type_id, not next to thumb_file_id as in
     * the field order.
     */
    public SpotObject(int complex_id, int day_id, int sort_id, String name, String desc, int thumb_file_id, double lat,
                      double lng, int object_type_id, String thumb_file_md5) {
        this.complex_id = complex_id;
        this.day_id = day_id;
        this.sort_id = sort_id;
        this.name = name;
        this.desc = desc;
        this.thumb_file_id = thumb_file_id;
        this.lat = lat;
        this.lng = lng;
        this.object_type_id = object_type_id;
        this.thumb_file_md5 = thumb_file_md5;
    }

    public int getComplex_id() {
        return complex_id;
    }

    public int getDay_id() {
        return day_id;
    }

    public int getSort_id() {
        return sort_id;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public int getThumb_file_id() {
        return thumb_file_id;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public int getObject_type_id() {
        return object_type_id;
    }
}
