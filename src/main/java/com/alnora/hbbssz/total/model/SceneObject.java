/*
 * Serializable holder for one scene's name, ids, counters, score and thumbnail reference, linked
 * to a city by city_id and set only by the constructor.
 */
package com.alnora.hbbssz.total.model;

import java.io.Serializable;

public class SceneObject implements Serializable {

    private String name;
    private int city_id;
    private int scene_id;
    private int collect_num;
    private int to_num;
    private int score;
    private int thumb_file_id;
    private String thumb_file_md5;

    public String getThumb_file_md5() {
        // Falls back to the file id as text when the md5 is null or empty, so a scene with id 12
        // and no md5 yields "12".
        return thumb_file_md5 == null || thumb_file_md5.isEmpty() ? thumb_file_id + "" : thumb_file_md5;
    }

    /**
     * Here score comes after collect_num and to_num, unlike the CityObject constructor, so
     * arguments passed in that class's order would land in the wrong fields.
     */
    public SceneObject(String name, int city_id, int scene_id, int collect_num, int to_num, int score, int thumb_file_id, String thumb_file_md5) {
        this.name = name;
        this.city_id = city_id;
        this.scene_id = scene_id;
        this.collect_num = collect_num;
        this.to_num = to_num;
        this.score = score;
        this.thumb_file_id = thumb_file_id;
        this.thumb_file_md5 = thumb_file_md5;
    }

    public String getName() {
        return name;
    }

    public int getCity_id() {
        return city_id;
    }

    public int getScene_id() {
        return scene_id;
    }

    public int getCollect_num() {
        return collect_num;
    }

    public int getTo_num() {
        return to_num;
    }

    public int getScore() {
        return score;
    }

    public int getThumb_file_id() {
        return thumb_file_id;
    }
}
