/*
 * Serializable holder for one city's name, ids, score, counters and thumbnail reference, all set
 * only by the constructor and read through getters.
 */
package com.alnora.hbbssz.total.model;

import java.io.Serializable;

public class CityObject implements Serializable {

    private String name;
    private int city_id;
    private int place;
    private int score;
    private int collect_num;
    private int to_num;
    private int thumb_file_id;
    private String thumb_file_md5;

    public String getThumb_file_md5() {
        // Returns a thumbnail key that falls back to the file id as text when the md5 is null or
        // empty; for example, id 57 with no md5 gives "57".
        return thumb_file_md5 == null || thumb_file_md5.isEmpty() ? thumb_file_id + "" : thumb_file_md5;
    }

    /**
     * Parameters run name, city_id, place, score, collect_num, to_num, which differs from
     * SceneObject, where score follows to_num, so positional calls must be checked per class.
     */
    public CityObject(String name, int city_id, int place, int score, int collect_num, int to_num, int thumb_file_id, String thumb_file_md5) {
        this.name = name;
        this.city_id = city_id;
        this.place = place;
        this.score = score;
        this.collect_num = collect_num;
        this.to_num = to_num;
        this.thumb_file_id = thumb_file_id;
        this.thumb_file_md5 = thumb_file_md5;
    }

    public String getName() {
        return name;
    }

    public int getCity_id() {
        return city_id;
    }

    public int getPlace() {
        return place;
    }

    public int getScore() {
        return score;
    }

    public int getCollect_num() {
        return collect_num;
    }

    public int getTo_num() {
        return to_num;
    }

    public int getThumb_file_id() {
        return thumb_file_id;
    }
}
