/*
 * Loads one ITourData in the background, choosing a DataLoad method from the numeric type, and
 * hands it to a ServerConnectionReturn2 on the main thread. The object travels through the
 * iTourData field, not through the AsyncTask result, which is always null.
 */
package com.alnora.hbbssz.total.detail;

import android.os.AsyncTask;

import com.alnora.hbbssz.data.DataLoad;
import com.alnora.hbbssz.data.ITourData;
import com.alnora.hbbssz.total.network.ServerConnectionReturn2;

/**
 * 异步加载ITourData Object, 通过DataLoad类按type加载
 * a task loads ITourData by type and passes the result to ServerConnectionReturn2
 */
public class LoadITourDataAsyncTask extends AsyncTask<Void, Integer, Integer> {

    private int id;
    private int type;
    private ServerConnectionReturn2 serverConnectionReturn2;
    /**
     * Written in doInBackground and read in onPostExecute, so it stays null if loading was
     * skipped.
     */
    private ITourData iTourData;

    public LoadITourDataAsyncTask(int id, int type, ServerConnectionReturn2 serverConnectionReturn2) {
        this.id = id;
        this.type = type;
        this.serverConnectionReturn2 = serverConnectionReturn2;
    }

    @Override
    protected Integer doInBackground(Void... params) {

//        设置加载函数
        if (!isCancelled()) {
            // Type 0 loads a city, 1 a country, 2 a scene and 3 a spot place; any other type
            // leaves iTourData null and the callback receives null.
            if (type == 0) {
                iTourData = DataLoad.loadCityObject(id);
            } else if (type == 2) {
                iTourData = DataLoad.loadSceneObject(id);
            } else if (type == 3) {
                iTourData = DataLoad.loadSpotPlace(id);
            } else if (type == 1) {
                iTourData = DataLoad.loadCountryObject(id);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
//        回调
        if (!isCancelled() && serverConnectionReturn2 != null) {
            // A null callback is allowed, and the loaded object is then dropped.
            serverConnectionReturn2.ServerConnectionReturn2(iTourData);
        }
    }
}
