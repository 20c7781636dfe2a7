/*
 * Turns the server's package list JSON into a tree of DownloadDataPackageObject, recursing into
 * each "sub" array.
 */
package com.alnora.hbbssz.total.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class DecodeJSONObject {

    /**
     * decodes the array's object, and its "sub" array, into a DownloadDataPackageObject
     */
    public static DownloadDataPackageObject getDownloadDataPackageObject(JSONArray array) throws JSONException {
        // Only the first element is read; an empty array throws JSONException.
        JSONObject object = array.getJSONObject(0);
        DownloadDataPackageObject downloadDataPackageObject = new DownloadDataPackageObject();
        downloadDataPackageObject.setId(object.getInt("id"));
        downloadDataPackageObject.setType(object.getInt("type"));
        downloadDataPackageObject.setName(object.getString("name"));
        // A missing audiosize, lat or lng becomes 0, while a missing id, type or name throws.
        downloadDataPackageObject.setAudiosize(object.optLong("audiosize"));
        downloadDataPackageObject.setLat(object.optDouble("lat", 0));
        downloadDataPackageObject.setLng(object.optDouble("lng", 0));

        JSONArray sub = object.optJSONArray("sub");
        if (sub != null) {
            List<DownloadDataPackageObject> subList = new ArrayList<>();
            for (int i = 0; i < sub.length(); i++) {
                // Each child is wrapped in a one-element array so this same method decodes it, to
                // whatever depth the JSON nests.
                subList.add(getDownloadDataPackageObject(new JSONArray().put(sub.getJSONObject(i))));
            }
            downloadDataPackageObject.setSub(subList);
        }
        return downloadDataPackageObject;
    }
}
