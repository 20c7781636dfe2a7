/*
 * Reads the JSON tour data files in the tour data folder into TourDataBase trees. A file's
 * top-level "type" picks the class, and its "sub" array is parsed recursively into children.
 * load(type, id) maps the pair to a path, and loadAll reads every file in the folder. Any missing,
 * unreadable or malformed file yields null, after a log line.
 */
package com.alnora.hbbssz.data;

import com.alnora.hbbssz.MyApp;
import com.alnora.hbbssz.happytour.utils.DefinitionAdv;
import com.alnora.hbbssz.total.common.StringProcesser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * reads the offline data files that DataDownloadClass saves
 */
public class DataLoad {

    public static CityObject loadCityObject(int id) {
        // The cast assumes the file at the type 0 path holds a city; the other typed loaders rely
        // on the same assumption.
        return (CityObject) load(0, id);
    }

    public static CountryObject loadCountryObject(int id) {
        return (CountryObject) load(1, id);
    }

    public static SceneObject loadSceneObject(int id) {
        return (SceneObject) load(2, id);
    }

    public static HotSpot loadSpotPlace(int id) {
        HotSpot hotSpot = (HotSpot) load(3, id);
        if (hotSpot == null) { // 景点也在所属景区的数据里
            // Searches one level down in every file and returns the first match in listFiles
            // order, which the platform does not fix.
            for (TourDataBase tourData : loadAll()) {
                for (ITourData spot : tourData.sub) {
                    if (spot instanceof HotSpot && spot.getId() == id) {
                        return (HotSpot) spot;
                    }
                }
            }
        }
        return hotSpot;
    }

    /**
     * @return null when the tour's data file is absent or unreadable
     */
    public static TourDataBase load(int type, int id) {
        return load(new File(DefinitionAdv.getTourDataPath(type, id)));
    }

    /**
     * every downloaded tour data
     */
    public static List<TourDataBase> loadAll() {
        List<TourDataBase> list = new ArrayList<>();
        File[] files = new File(DefinitionAdv.getTourDataFolder()).listFiles();
        // listFiles returns null when the folder is absent or unreadable, which gives an empty
        // list.
        for (int i = 0; files != null && i < files.length; i++) {
            TourDataBase tourData = load(files[i]);
            if (tourData != null) {
                list.add(tourData);
            }
        }
        return list;
    }

    private static TourDataBase load(File file) {
        if (!file.exists()) {
            return null;
        }
        try {
            return parse(new JSONObject(StringProcesser.fileToString(file)));
        } catch (IOException | JSONException e) {
            // Returning null lets loadAll skip a bad file instead of stopping.
            MyApp.saveLog("DataLoad " + file + " " + e, "DataLoad.log");
            return null;
        }
    }

    private static TourDataBase parse(JSONObject object) throws JSONException {
        TourDataBase tourData;
        // Any type other than 0, 1 or 2 becomes a HotSpot, e.g. 3 or 7; its radius defaults to 0
        // when absent.
        switch (object.getInt("type")) {
            case 0:
                tourData = new CityObject();
                break;
            case 1:
                tourData = new CountryObject();
                break;
            case 2:
                tourData = new SceneObject();
                break;
            default:
                HotSpot hotSpot = new HotSpot();
                hotSpot.radius = object.optInt("radius");
                tourData = hotSpot;
                break;
        }
        // id, name, lat and lng are required; a missing one throws JSONException and fails the
        // whole file, while thumb is optional.
        tourData.id = object.getInt("id");
        tourData.name = object.getString("name");
        tourData.thumb_image_file_md5 = object.optString("thumb");
        tourData.lat = object.getDouble("lat");
        tourData.lng = object.getDouble("lng");
        JSONArray sub = object.optJSONArray("sub");
        for (int i = 0; sub != null && i < sub.length(); i++) {
            // Children are parsed with the same rules, to any depth.
            tourData.sub.add(parse(sub.getJSONObject(i)));
        }
        return tourData;
    }
}
