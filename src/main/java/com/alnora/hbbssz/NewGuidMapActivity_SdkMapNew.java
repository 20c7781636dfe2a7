/*
 * Map screen that shows one tour's name and, for a scene, a horizontal strip of its spots.
 * SPOT_LIST_REQUEST is the entry point: it loads the tour's data file when present, otherwise
 * downloads it first, and hands the result to showTourData. showTourData updates the name and the
 * shared hotSpots list behind the adapter. The request runs at start for the main tour stored in
 * the default preferences, and again when a spot card is tapped. GPS fixes are copied into
 * GlobalParam as the rough location, and the updates are removed in onDestroy.
 */
package com.alnora.hbbssz;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alnora.hbbssz.data.HotSpot;
import com.alnora.hbbssz.data.ITourData;
import com.alnora.hbbssz.data.SceneObject;
import com.alnora.hbbssz.data.TourDataBase;
import com.alnora.hbbssz.happytour.utils.DefinitionAdv;
import com.alnora.hbbssz.map.popupwindow.DataDownloadPopupWindow;
import com.alnora.hbbssz.map.popupwindow.GuideSettingPopupwindow;
import com.alnora.hbbssz.map.popupwindow.GuiderSpotListPopupWindow;
import com.alnora.hbbssz.service.GlobalParam;
import com.alnora.hbbssz.total.MyActivity;
import com.alnora.hbbssz.total.datadownloader.DataDownloaderAsyncTask;
import com.alnora.hbbssz.total.datadownloader.OnDataDownloadReturn;
import com.alnora.hbbssz.total.detail.LoadITourDataAsyncTask;
import com.alnora.hbbssz.total.model.DownloadDataPackageObject;
import com.alnora.hbbssz.total.model.OnRecyclerOnClickListener;
import com.alnora.hbbssz.total.network.ServerConnectionReturn2;
import com.alnora.hbbssz.ui.SpotAdapter2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * the map screen: the current tour data with its hot spots, and the nearby spots, guide settings
 * and offline data download popups
 */
public class NewGuidMapActivity_SdkMapNew extends MyActivity implements View.OnClickListener {

    public static List<DownloadDataPackageObject> listDownloadData = new ArrayList<>();

    private TextView tv_tour_name;
    /**
     * Shared with spotAdapter, so it is changed in place and followed by notifyDataSetChanged
     * rather than replaced.
     */
    private List<HotSpot> hotSpots = new ArrayList<>();
    private SpotAdapter2 spotAdapter;
    private GuiderSpotListPopupWindow guiderSpotListPopupWindow;
    private GuideSettingPopupwindow guideSettingPopupwindow;
    private DataDownloadPopupWindow dataDownloadPopupWindow;
    private LocationManager locationManager;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Only stores the rough location; MyApp.calcSceneListAround reads it.
            GlobalParam.getInstance().setLocationRough(location.getLatitude(), location.getLongitude());
        }
    };

    /** shows the loaded tour data: its name and, for a scene, its spots */
    private final ServerConnectionReturn2 showTourData = new ServerConnectionReturn2() {
        @Override
        public void ServerConnectionReturn2(Object object) {
            // A failed load leaves the screen as it was.
            if (object == null) {
                return;
            }
            TourDataBase tourData = (TourDataBase) object;
            tv_tour_name.setText(tourData.getTourName());
            // Loading a spot keeps the current strip, so tapping a spot card does not empty the
            // list it came from; a city, country or scene clears it.
            if (!(tourData instanceof HotSpot)) {
                hotSpots.clear();
            }
            // Only a scene refills the strip, so after a city or a country it stays empty; each
            // child of the scene is taken as a HotSpot.
            if (tourData instanceof SceneObject) {
                for (ITourData spot : tourData.sub) {
                    hotSpots.add((HotSpot) spot);
                }
            }
            spotAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guid_map);

        View iv_spot_list = findViewById(R.id.iv_spot_list);
        iv_spot_list.setOnClickListener(this);
        View iv_guide_setting = findViewById(R.id.iv_guide_setting);
        iv_guide_setting.setOnClickListener(this);
        View iv_data_download = findViewById(R.id.iv_data_download);
        iv_data_download.setOnClickListener(this);
        guiderSpotListPopupWindow = new GuiderSpotListPopupWindow(iv_spot_list, this);
        guideSettingPopupwindow = new GuideSettingPopupwindow(iv_guide_setting, this);
        dataDownloadPopupWindow = new DataDownloadPopupWindow(iv_data_download, this);

        tv_tour_name = (TextView) findViewById(R.id.tv_tour_name);
        RecyclerView rv_hot_spot = (RecyclerView) findViewById(R.id.rv_hot_spot);
        rv_hot_spot.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        spotAdapter = new SpotAdapter2(hotSpots);
        spotAdapter.onRecyclerViewOnClickListener = new OnRecyclerOnClickListener() {
            @Override
            public void onRecyclerOnClick(int position, Object item) {
                HotSpot hotSpot = (HotSpot) item;
                // Reloads with the spot's id and type; the result updates the name but, per
                // showTourData, not the strip.
                SPOT_LIST_REQUEST(hotSpot.getId(), hotSpot.getTourType());
            }
        };
        rv_hot_spot.setAdapter(spotAdapter);

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Uses GPS only, with a fix at most every 5000 ms and no minimum distance.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 0, locationListener);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Only the id key is tested; a missing type falls back to -1.
        if (preferences.contains("main_tour_id")) {
            SPOT_LIST_REQUEST(preferences.getInt("main_tour_id", -1), preferences.getInt("main_tour_type", -1));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_spot_list:
                guiderSpotListPopupWindow.show();
                break;
            case R.id.iv_guide_setting:
                guideSettingPopupwindow.show();
                break;
            case R.id.iv_data_download:
                dataDownloadPopupWindow.show();
                break;
        }
    }

    /**
     * loads the tour data of id and type and shows it; data not downloaded yet is fetched first
     */
    public void SPOT_LIST_REQUEST(final int id, final int type) {
        MyApp.saveLog("SPOT_LIST_REQUEST id=" + id + " type=" + type, "map.log");
        // Whether the data file exists decides between loading at once and downloading first.
        if (new File(DefinitionAdv.getTourDataPath(type, id)).exists()) {
            new LoadITourDataAsyncTask(id, type, showTourData).execute();
            return;
        }
        new DataDownloaderAsyncTask(id, type, new OnDataDownloadReturn() {
            @Override
            public void onDataDownloadReturn(int result) {
                MyApp.saveLog("SPOT_LIST_REQUEST download result=" + result, "map.log");
                // Loads after the download whatever its result code, which is only logged.
                new LoadITourDataAsyncTask(id, type, showTourData).execute();
            }
        }).execute();
    }

    @Override
    protected void onDestroy() {
        // Stops GPS updates so the listener does not outlive the activity.
        locationManager.removeUpdates(locationListener);
        dataDownloadPopupWindow.clean();
        super.onDestroy();
    }
}
