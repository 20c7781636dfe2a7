/*
 * Shows a popup under an anchor view that lists audio packages for download, with city title rows
 * followed by their scene rows, and passes the rows the user ticks to DownloadService. show()
 * sizes and opens the window, then initData() either copies the list cached in
 * NewGuidMapActivity_SdkMapNew.listDownloadData or runs GetDataAsyncTask. That task fetches and
 * flattens the server JSON off the main thread and reports back through OnDataGetListener. Ticked
 * rows live in selectedMap keyed by adapter position, so the map is cleared whenever the list is
 * reloaded. Download progress arrives as local broadcasts that write the active item's id, type
 * and percent into fields the adapter reads on rebind, and clean() unregisters that receiver.
 */
package com.alnora.hbbssz.map.popupwindow;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnora.hbbssz.MyApp;
import com.alnora.hbbssz.NewGuidMapActivity_SdkMapNew;
import com.alnora.hbbssz.R;
import com.alnora.hbbssz.data.CityObject;
import com.alnora.hbbssz.data.ITourData;
import com.alnora.hbbssz.data.SceneObject;
import com.alnora.hbbssz.data.TourDataTool;
import com.alnora.hbbssz.happytour.utils.DefinitionAdv;
import com.alnora.hbbssz.service.GeoCoordinate;
import com.alnora.hbbssz.service.GlobalParam;
import com.alnora.hbbssz.service.LocalLocationService;
import com.alnora.hbbssz.total.common.StringProcesser;
import com.alnora.hbbssz.total.download.DownloadService;
import com.alnora.hbbssz.total.model.DecodeJSONObject;
import com.alnora.hbbssz.total.model.DownloadDataPackageObject;
import com.alnora.hbbssz.total.network.ConnectServerObject;
import com.alnora.hbbssz.total.network.IOStatusObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Acts as its own View.OnClickListener, but only the download button is wired to it, so onClick
 * handles just R.id.btn_download.
 */
public class DataDownloadPopupWindow extends PopupWindow implements View.OnClickListener {

    /**
     * Anchor for showAsDropDown and the source of the height calculation in show(); its background
     * is swapped while the popup is open.
     */
    private View upView;
    private Context context;
    private PopupWindow.OnDismissListener onDismissListener;
    /**
     * Background the anchor had at construction time, put back by the dismiss listener after
     * show() replaces it.
     */
    private Drawable oldDrawable;
    /**
     * Spacer whose height show() sets each time, so the wrap_content window reaches down to the
     * bottom of the anchor's grandparent.
     */
    private RelativeLayout rl_height;
    private ProgressBar progressBar;
    private LinearLayout ll_content;
    private Button btn_download;
    private RecyclerView recyclerView;

    /**
     * The adapter holds this same list instance, so it is only ever changed in place with
     * clear/addAll; assigning a new list would leave the adapter showing the old one.
     */
    private List<DownloadDataPackageObject> data;
    private DataItemAdapter dataItemAdapter;
    /**
     * Passed to audiodowninfo on each fetch; set to false after a failed load so the next fetch is
     * made with the cache flag off.
     */
    private boolean usecache = true;
    private BroadcastReceiver broadcastReceiver;
    /**
     * True between a DOWNLOAD_ACTION_UNZIP broadcast and the next progress broadcast; it makes the
     * active row show the processing label instead of a percentage.
     */
    private boolean bUnzip = false;
    /**
     * id and type name the one package whose progress is shown; the adapter compares both against
     * each row before printing a percentage.
     */
    private int id;
    private int type;
    /**
     * 1 selects the offline-data label and 2 the audio-data label in onBindViewHolder; any other
     * value leaves the label empty.
     */
    private int downloadType;
    private long allLength;
    private long nowLength;
    /**
     * Whole-number percentage derived from nowLength and allLength in the progress branch of the
     * receiver, forced to 100 on success.
     */
    private int percent;

    private Activity activity;
    /**
     * Shown in place of the list when a fetch yields nothing, with text chosen by network state.
     */
    private TextView no_network;
    private AlertDialog mWifiDialog;

    /**
     * The context is taken from upView rather than the activity; the activity is kept for
     * resources, SharedPreferences and the mobile-network dialog.
     */
    public DataDownloadPopupWindow(View upView, Activity activity) {
        this.activity = activity;
        this.upView = upView;
        this.context = upView.getContext();
        // Captured before show() replaces the anchor's background, so the dismiss listener can put
        // it back.
        oldDrawable = upView.getBackground();
        View view = LayoutInflater.from(context).inflate(R.layout.popupwindow_datadownload, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(upView.getContext().getResources().getDrawable(android.R.color.transparent));
        setAnimationStyle(R.style.left_popup_anim);
        // The internal listener restores the anchor first and only then forwards to the listener
        // registered through setOnHideListener, so callers see the anchor already restored.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                upView.setBackgroundDrawable(oldDrawable);
                if (onDismissListener != null) {
                    onDismissListener.onDismiss();
                }
            }
        });

        rl_height = (RelativeLayout) view.findViewById(R.id.rl_height);
        LinearLayout content = (LinearLayout) view.findViewById(R.id.content);
        // Tapping the content area closes the popup.
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataDownloadPopupWindow.this.hide();
            }
        });
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        ll_content = (LinearLayout) view.findViewById(R.id.ll_content);
        btn_download = (Button) view.findViewById(R.id.btn_download);
        btn_download.setOnClickListener(this);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        no_network = (TextView) view.findViewById(R.id.no_network);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        data = new ArrayList<>();
        dataItemAdapter = new DataItemAdapter(data);
        recyclerView.setAdapter(dataItemAdapter);
        // Created here although the field is declared further down; every selection path expects
        // it to be non-null.
        selectedMap = new ArrayMap<>();
    }

    /**
     * Can be called again after a dismiss; each call recomputes the spacer height and reloads or
     * re-syncs the list through initData().
     */
    public void show() {
        // 获取view当前位置 / Get current position of view
        float y = upView.getY();
        // 获取底view padding之下的高度 / Get height below padding of bottom view
        View parent = (View) upView.getParent();
        // Assumes the anchor sits two layouts below the view whose height limits the popup; the
        // height math uses the anchor's y inside its parent plus the parent's y.
        View parentParent = (View) parent.getParent();
        // Bottom edge of the anchor in the grandparent's coordinates: parent y 200, anchor y 40
        // and anchor height 60 give 300, so a 1600 px grandparent leaves 1300 px for the spacer.
        float height = parent.getY() + y + upView.getHeight();
        // 计算高度差 / Calculate height difference
        float windowHeight = parentParent.getHeight() - height;
        // 动态设置当前pw wrap_content情况下矩形的希望达到的高度 / Dynamic set the height of the rectangle under the pw wrap_content state.
        // 设置部分透明view的区域 / Set the transparent view area
        rl_height.getLayoutParams().height = (int) windowHeight;
        // 设置margin top / Set margin top
        showAsDropDown(upView, 0, -dp2Px(upView.getContext(), 6));
        // Swapped here and undone by the dismiss listener set in the constructor.
        upView.setBackgroundResource(R.drawable.btn_close);
        // Runs after the window is shown, so the spinner set in initData() is what appears first.
        initData();
    }

    /**
     * Starts in the loading state: spinner shown, list invisible (it keeps its space), and the
     * download button and error text hidden; the data or failure callback then swaps these.
     */
    private void initData() {
        progressBar.setVisibility(View.VISIBLE);
        btn_download.setVisibility(View.GONE);
        no_network.setVisibility(View.GONE);
        ll_content.setVisibility(View.INVISIBLE);

        // The static list in NewGuidMapActivity_SdkMapNew is a process-wide cache; the network is
        // only queried while it is empty, so a successful load serves every later show().
        if (NewGuidMapActivity_SdkMapNew.listDownloadData.size() == 0) {
            GetDataAsyncTask getDataAsyncTask = new GetDataAsyncTask(new OnDataGetListener() {
                @Override
                public void onDataGet(List<DownloadDataPackageObject> downloadDataPackageObjects) {
                    data.clear();

                    // In debug status every package is kept; otherwise packages for which
                    // isDebugObject(id, 2) is true are dropped before the list is shown and
                    // cached.
                    if(DefinitionAdv.getDebugStatus()) {
                        data.addAll(downloadDataPackageObjects);
                    }
                    else {
                        for (int i = 0; i < downloadDataPackageObjects.size(); i++) {
                            DownloadDataPackageObject dd = downloadDataPackageObjects.get(i);

                            if (!DefinitionAdv.isDebugObject(dd.getId(), 2)) {
                                data.add(dd);
                            }
                            Log.e("mingmingming", i + "　" + dd.getName() + " " + dd.getId() );
                        }
                    }

                    // The cache receives the filtered list, so later shows skip both the fetch and
                    // the filtering.
                    NewGuidMapActivity_SdkMapNew.listDownloadData.clear();
                    NewGuidMapActivity_SdkMapNew.listDownloadData.addAll(data);

                    ll_content.setVisibility(View.VISIBLE);
                    no_network.setVisibility(View.GONE);

                    dataItemAdapter.notifyDataSetChanged();
                    // Selections are keyed by position, so they are cleared once the list has been
                    // replaced.
                    selectedMap.clear();
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onDataGetFailed() {
                    ll_content.setVisibility(View.GONE);
                    data.clear();
                    selectedMap.clear();
                    dataItemAdapter.notifyDataSetChanged();
                    no_network.setVisibility(View.VISIBLE);

                    String strMessage = DataDownloadPopupWindow.this.activity.getResources().getString(R.string.no_any_data);
                    // The next fetch after a failure passes false to audiodowninfo.
                    usecache = false;

                    // A network status of 0 swaps the generic no-data text for the no-network
                    // text.
                    if (MyApp.checkNetworkStatus() == 0) {
                        strMessage = DataDownloadPopupWindow.this.activity.getResources().getString(R.string.no_network);
                    }

                    no_network.setText(strMessage);
                    progressBar.setVisibility(View.GONE);
                }
            });
            getDataAsyncTask.execute();
        } else {
            data.clear();
            data.addAll(NewGuidMapActivity_SdkMapNew.listDownloadData);

            ll_content.setVisibility(View.VISIBLE);
            no_network.setVisibility(View.GONE);

            dataItemAdapter.notifyDataSetChanged();
            selectedMap.clear();
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Same as dismiss(), so the dismiss listener restores the anchor and notifies any hide
     * listener.
     */
    public void hide() {
        dismiss();
    }

    /**
     * Converts dp to pixels, rounding to the nearest pixel: 6 dp at density 2.75 gives 16.5 + 0.5,
     * truncated to 17.
     */
    private int dp2Px(Context context, float val) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (val * scale + 0.5f);
    }

    /**
     * Called from inside the popup's own dismiss listener after the anchor background is restored;
     * pass null to stop notifications.
     */
    public void setOnHideListener(PopupWindow.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }


    /**
     * Renders the flat list built by GetDataAsyncTask, where a title row is followed by its scene
     * rows, and turns row taps into selectedMap entries.
     */
    class DataItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Holds the popup's data list itself, so clear/addAll on data followed by
         * notifyDataSetChanged is enough to refresh the adapter.
         */
        private List<DownloadDataPackageObject> dataSource;

        /**
         * Only these two values are ever returned by getItemViewType, so onCreateViewHolder always
         * matches one branch.
         */
        private short TYPE_TITLE = 1;
        private short TYPE_ITEM = 2;

        public DataItemAdapter(List<DownloadDataPackageObject> data) {
            dataSource = data;
        }

        @Override
        public int getItemCount() {
            // A null or empty source gives 0; otherwise the full size, one row per list entry.
            return dataSource == null || dataSource.size() == 0 ? 0 : dataSource.size();
        }

        @Override
        public int getItemViewType(int position) {
            DownloadDataPackageObject dataPackageObject = dataSource.get(position);
            return dataPackageObject.getSub() != null ? TYPE_TITLE : TYPE_ITEM;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            DownloadDataPackageObject downloadDataPackageObject = dataSource.get(position);

            boolean isAudioDataComplete = TourDataTool.isAudioDataComplete(
                    downloadDataPackageObject.getId(),
                    downloadDataPackageObject.getType());
            TextView tv_status = null;
            CheckBox checkBox = null;
            // TitleViewHolder extends ItemViewHolder, so it must be tested first; an instanceof
            // ItemViewHolder test would also match title rows.
            if (holder instanceof TitleViewHolder) {
                TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
                titleViewHolder.tv_title.setText(downloadDataPackageObject.getName());
                // Title rows put the package name in tv_title and a fixed voice-package label with
                // the formatted audio size in tv_name.
                titleViewHolder.tv_name.setText(String.format("%s(%s)",
                        holder.itemView.getContext().getString(R.string.city_truevoicepackage),
                        StringProcesser.processByte(downloadDataPackageObject.getAudiosize())));


                tv_status = titleViewHolder.tv_status;
                checkBox = titleViewHolder.checkBox;
            } else if (holder instanceof DataItemAdapter.ItemViewHolder) {
                DataItemAdapter.ItemViewHolder itemViewHolder = (DataItemAdapter.ItemViewHolder) holder;
                itemViewHolder.tv_name.setText(String.format("%s(%s)",
                        downloadDataPackageObject.getName(),
                        StringProcesser.processByte(downloadDataPackageObject.getAudiosize())));

                tv_status = itemViewHolder.tv_status;
                checkBox = itemViewHolder.checkBox;
            }
            // A finished package hides its checkbox for good, so it can never be selected again.
            if (isAudioDataComplete) {
                checkBox.setVisibility(View.GONE);
                tv_status.setVisibility(View.VISIBLE);
                tv_status.setText(tv_status.getContext().getString(R.string.txt_download_is_done));
            } else {
                checkBox.setVisibility(View.VISIBLE);
                tv_status.setVisibility(View.GONE);

                // selectedMap holds only true values, so the presence of a key at this position
                // means ticked.
                if (selectedMap.get(position) != null) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }

                // A non-negative result means the package is already in DownloadService's queue;
                // its checkbox is then hidden even if it was ticked just before.
                int downloadPosition = DownloadService.isThisItemDownload(downloadDataPackageObject.getId(), downloadDataPackageObject.getType());
                if (downloadPosition >= 0) {
                    checkBox.setVisibility(View.GONE);
                    tv_status.setVisibility(View.VISIBLE);
                    tv_status.setText(tv_status.getContext().getString(R.string.download_wait_text));
                    // Only the package named by the last progress broadcast, matched on both id
                    // and type, gets the detailed label; other queued rows keep the wait text.
                    if (id == downloadDataPackageObject.getId() && type == downloadDataPackageObject.getType()) {
                        String name = "";
                        if (downloadType == 1) {
                            name = tv_status.getContext().getString(R.string.offline_data);
                        } else if (downloadType == 2) {
                            name = tv_status.getContext().getString(R.string.audio_data);
                        }
                        // While downloading, for example at percent 42 with no unzip, the row
                        // reads name(42%); once success sets 100 or unzip sets bUnzip, it reads
                        // the processing label.
                        if (percent != 100 && !bUnzip) {
                            tv_status.setText(name + "(" + percent + "%)");
                        } else {
                            tv_status.setText(name + "(处理中)");
                        }
                    }
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            if (viewType == TYPE_ITEM) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_map_data_download, parent, false);
                viewHolder = new ItemViewHolder(view);
            } else if (viewType == TYPE_TITLE) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_map_data_download2, parent, false);
                viewHolder = new TitleViewHolder(view);
            }
            return viewHolder;
        }

        /**
         * The download button is visible exactly while at least one position is selected.
         */
        private void showOrHideDownloadButton() {
            if (selectedMap.size() > 0) {
                btn_download.setVisibility(View.VISIBLE);
            } else {
                btn_download.setVisibility(View.GONE);
            }
        }

        /**
         * Binds the name, status and checkbox views shared by both row types and handles row taps.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder {
            public TextView tv_name;
            public TextView tv_status;
            public CheckBox checkBox;

            public ItemViewHolder(View itemView) {
                super(itemView);
                tv_name = (TextView) itemView.findViewById(R.id.tv_name);
                tv_status = (TextView) itemView.findViewById(R.id.tv_status);
                checkBox = (CheckBox) itemView.findViewById(R.id.checkBox);

                ((View) checkBox.getParent()).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The layout position is both the selectedMap key and the index into
                        // dataSource, matching what onBindViewHolder reads.
                        int position = getLayoutPosition();
                        DownloadDataPackageObject downloadDataPackageObject = dataSource.get(getLayoutPosition());
                        // Finished packages ignore taps.
                        if (TourDataTool.isAudioDataComplete(
                                downloadDataPackageObject.getId(),
                                downloadDataPackageObject.getType())
                                ) {
                            //下载成功也可以体验上下行拖动列表效果，屏蔽点击事件
                        } else {
                            // The checkbox is flipped before the queue check, so for a package
                            // already queued the tick changes visually but nothing is recorded.
                            checkBox.setChecked(!checkBox.isChecked());
                            // -1 means not queued; only then does the new checkbox state add or
                            // remove the position in selectedMap and update the button.
                            if (DownloadService.isThisItemDownload(downloadDataPackageObject.getId(), downloadDataPackageObject.getType()) == -1) {
                                if (checkBox.isChecked()) {
                                    selectedMap.put(position, true);
                                } else {
                                    selectedMap.remove(position);
                                }
                                showOrHideDownloadButton();
                            }
                        }
                    }
                });
            }
        }

        /**
         * Inherits the name, status, checkbox and row-tap handling, so the title layout must also
         * contain tv_name, tv_status and checkBox as well as tv_title.
         */
        public class TitleViewHolder extends ItemViewHolder {
            public TextView tv_title;

            public TitleViewHolder(View itemView) {
                super(itemView);
                tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            }
        }


    }


    /**
     * doInBackground fetches and flattens the package list on a worker thread; onPostExecute runs
     * on the main thread and calls exactly one of the listener's methods.
     */
    class GetDataAsyncTask extends AsyncTask<Void, Void, Void> {
        private OnDataGetListener onDataGetListener;
        /**
         * Stays null when the request status is not OK; after a JSONException it keeps whatever
         * was added before the exception.
         */
        private List<DownloadDataPackageObject> downloadDataPackageObjects;

        public GetDataAsyncTask(OnDataGetListener onDataGetListener) {
            this.onDataGetListener = onDataGetListener;
        }

        @Override
        protected Void doInBackground(Void... params) {
            ConnectServerObject connectServerObject = new ConnectServerObject();
            // The request is made with the popup's current usecache flag.
            IOStatusObject ioStatusObject = connectServerObject.audiodowninfo(usecache);
            if (ioStatusObject.getStatus() == IOStatusObject.STATUS_OK) {
                try {
                    downloadDataPackageObjects = new ArrayList<>();
                    // The raw response must be a JSON array of city objects, each possibly holding
                    // a sub list of scenes.
                    JSONArray array = new JSONArray(ioStatusObject.getRaw());

                    List<DownloadDataPackageObject> downloadDataPackageObjectsTmp = new ArrayList<>();

                    MyApp.saveLog("datadownload doInBackground ", "DataDownloadPopupWindow.log");

                    // Single-title apps (type 1) keep only the package matching the main tour
                    // data, either a city with its scenes or one scene.
                    if (GlobalParam.getCurrentAppType() == 1) {
                        MyApp.saveLog("datadownload doInBackgroun 单行本", "DataDownloadPopupWindow.log");
                        //针对单行本，只下载主数据的语音包
                        ITourData td = MyApp.getInstance().getMainTourData();
                        int iType = -1;
                        int iId = -1;
                        boolean isCity = false;
                        // With no main tour data, iId and iType stay -1, and the loop below
                        // compares entries against those values.
                        if (td == null) {

                        } else {
                            MyApp.saveLog("getMainTourData  getName="
                                            + td.getTourName()
                                            + " getId=" + td.getTourId()
                                            + " getType=" + td.getTourType(),
                                    "DataDownloadPopupWindow.log"
                            );
                            if (td instanceof CityObject) {
                                CityObject co = (CityObject) td;
                                iType = co.getTourType();
                                iId = co.getId();
                                isCity = true;
                            } else if (td instanceof SceneObject) {
                                SceneObject so = (SceneObject) td;
                                iType = so.getTourType();
                                iId = so.getId();
                            }

                            MyApp.saveLog("getMainTourData out"
                                            + "  getName=" + td.getTourName()
                                            + " iType=" + iType
                                            + " iId=" + iId,
                                    "DataDownloadPopupWindow.log"
                            );
                        }

                        for (int i = 0; i < array.length(); i++) {
                            // Each element is wrapped in a new one-element JSONArray because
                            // DecodeJSONObject.getDownloadDataPackageObject takes an array.
                            DownloadDataPackageObject downloadDataPackageObject = DecodeJSONObject.getDownloadDataPackageObject(new JSONArray().put(array.getJSONObject(i)));
                            if (downloadDataPackageObject.getSub() != null) {
                                //先转成下面的list，然后统一初始化data
                                MyApp.saveLog("doInBackground started i=" + i, "DataDownloadPopupWindow.log");
                                //只下载有流量的
                                if (downloadDataPackageObject.getAudiosize() > 0) {
                                    MyApp.saveLog("City"
                                                    + " i=" + i
                                                    + " getName=" + downloadDataPackageObject.getName()
                                                    + " getId=" + downloadDataPackageObject.getId()
                                                    + " getType=" + downloadDataPackageObject.getType()
                                            , "DataDownloadPopupWindow.log"
                                    );
                                    //如果 是单加城市，增加城市
                                    if (isCity) {
                                        // For a city main tour, the matching city row comes first,
                                        // followed by its scenes with positive audio size, giving
                                        // the title-then-items layout the adapter expects.
                                        if (downloadDataPackageObject.getId() == iId && downloadDataPackageObject.getType() == iType) {
                                            downloadDataPackageObjects.add(downloadDataPackageObject);
                                            List<DownloadDataPackageObject> sub = downloadDataPackageObject.getSub();
                                            for (int j = 0; j < sub.size(); j++) {
                                                DownloadDataPackageObject subData = sub.get(j);
                                                if (subData.getAudiosize() > 0) {
                                                    downloadDataPackageObjects.add(subData);
                                                }
                                                MyApp.saveLog("scene"
                                                                + " j=" + j
                                                                + " getName=" + subData.getName()
                                                                + " getId=" + subData.getId()
                                                                + " getType=" + subData.getType()
                                                        , "DataDownloadPopupWindow.log"
                                                );
                                            }
                                        }
                                    } else {//如果单加景点则，用sub，找到这个景点加入
                                        // For a scene main tour, every city's scene list is
                                        // searched and each matching scene is added on its own,
                                        // with no title row and no audio-size check.
                                        List<DownloadDataPackageObject> sub = downloadDataPackageObject.getSub();
                                        for (int j = 0; j < sub.size(); j++) {
                                            DownloadDataPackageObject subData = sub.get(j);
                                            if (subData.getId() == iId && subData.getType() == iType) {
                                                downloadDataPackageObjects.add(subData);
                                            }
                                            MyApp.saveLog("scene"
                                                            + " j=" + j
                                                            + " getName=" + subData.getName()
                                                            + " getId=" + subData.getId()
                                                            + " getType=" + subData.getType()
                                                    , "DataDownloadPopupWindow.log"
                                            );
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        //得到当前我的位置，模糊位置 / Get the current location, Ambiguity position
                        GeoCoordinate myLocation = GlobalParam.getInstance().getLocationRough();
                        int iPosition = -1;
                        // Reordering needs a rough position with latitude and longitude both at
                        // least 0.01 (so negative values are excluded) and isChina() true;
                        // otherwise iPosition stays -1 and server order is kept.
                        if (!(myLocation.getLatitude() < 0.01) && !(myLocation.getLongitude() < 0.01) &&
                                GlobalParam.getInstance().isChina()) {//查询城市 / Find the distance of city coordinates

                            // * 1. 把离自己位置最近的那个城市放在首位 / Put the city closest to its own location first.
                            // * 2. 然后对于一个城市里面的景区，不再按照到自己距离排序 / In addition, for scenic spots within a city,
                            // *     they are no longer sort based on their distance from themselves
                            int minDist = -1;
                            MyApp.saveLog("doInBackground started ", "DataDownloadPopupWindow.log");
                            for (int i = 0; i < array.length(); i++) {
                                DownloadDataPackageObject downloadDataPackageObject = DecodeJSONObject.getDownloadDataPackageObject(new JSONArray().put(array.getJSONObject(i)));
                                // Only cities with a non-empty scene list and positive audio size
                                // reach downloadDataPackageObjectsTmp, so iPosition indexes that
                                // list, not the raw array.
                                if (downloadDataPackageObject.getSub() != null &&
                                        downloadDataPackageObject.getSub().size() > 0) {
                                    //先转成下面的list，然后统一初始化data
                                    MyApp.saveLog("doInBackground started i=" + i, "DataDownloadPopupWindow.log");
                                    //只下载有流量的
                                    if (downloadDataPackageObject.getAudiosize() <= 0) {
                                        continue;
                                    }
                                    downloadDataPackageObjectsTmp.add(downloadDataPackageObject);

                                    double lat = downloadDataPackageObject.getLat();
                                    double lng = downloadDataPackageObject.getLng();
                                    // compDist's result is truncated to an int before comparison.
                                    int toSelfDist = (int)LocalLocationService.compDist(lat, lng, myLocation.getLatitude(), myLocation.getLongitude());
                                    //以及对应序号
                                    MyApp.saveLog("i=" + downloadDataPackageObjectsTmp.size() + " " + downloadDataPackageObject.getName() + " " + toSelfDist, "DataDownloadPopupWindow.log");
                                    // The first kept city sets the minimum and later cities
                                    // replace it only when strictly closer, so ties keep the
                                    // earlier one: distances 120, 45, 45 give iPosition 1.
                                    if (minDist < 0) {
                                        minDist = toSelfDist;
                                        iPosition = downloadDataPackageObjectsTmp.size() - 1;//序号
                                    }
                                    else {
                                        if (toSelfDist < minDist) {
                                            minDist = toSelfDist;
                                            iPosition = downloadDataPackageObjectsTmp.size() - 1;
                                        }
                                    }
                                }
                            }
                            MyApp.saveLog("iPosition=" + iPosition, "DataDownloadPopupWindow.log");
                            //到此处，找到最短距离以及对应序号/ End of treatment, Find the shortest distance and its serial number
                        } else {
                            MyApp.saveLog("doInBackground started ", "DataDownloadPopupWindow.log");
                            // Same filtering as the located branch but with no distance work, so
                            // list order follows the server.
                            for (int i = 0; i < array.length(); i++) {
                                DownloadDataPackageObject downloadDataPackageObject = DecodeJSONObject.getDownloadDataPackageObject(new JSONArray().put(array.getJSONObject(i)));
                                if (downloadDataPackageObject.getSub() != null &&
                                        downloadDataPackageObject.getSub().size() > 0) {
                                    //先转成下面的list，然后统一初始化data
                                    MyApp.saveLog("doInBackground started i=" + i, "DataDownloadPopupWindow.log");
                                    //只下载有流量的
                                    if (downloadDataPackageObject.getAudiosize() <= 0) {
                                        continue;
                                    }
                                    downloadDataPackageObjectsTmp.add(downloadDataPackageObject);
                                }
                            }
                        }
                        // Moves the nearest city to the front and shifts the rest down: [A, B, C]
                        // with iPosition 2 becomes [C, A, B].
                        if (iPosition >= 0) {
                            MyApp.saveLog("iPosition=" + iPosition + " removed", "DataDownloadPopupWindow.log");
                            DownloadDataPackageObject downloadDataPackageObjectBest = downloadDataPackageObjectsTmp.get(iPosition);
                            downloadDataPackageObjectsTmp.remove(iPosition);
                            downloadDataPackageObjectsTmp.add(0, downloadDataPackageObjectBest);
                        }
                        //去掉没有语音的sub / Drop sub items without audio
                        for (int i = 0; i < downloadDataPackageObjectsTmp.size(); ++i) {
                            DownloadDataPackageObject downloadDataPackageObject = downloadDataPackageObjectsTmp.get(i);
                            MyApp.saveLog("final i=" + i + " " + downloadDataPackageObject.getName(), "DataDownloadPopupWindow.log");
                            List<DownloadDataPackageObject> sub = downloadDataPackageObject.getSub();
                            // Walks the scene list backwards so removing an entry does not shift
                            // the unvisited ones; only scenes with an audio size of exactly 0 are
                            // removed.
                            for(int j=sub.size()-1; j>=0; --j) {
                                DownloadDataPackageObject subData = sub.get(j);
                                MyApp.saveLog("j=" + j + " " + subData.getName() + " " + subData.getAudiosize(), "DataDownloadPopupWindow.log");
                                if(subData.getAudiosize()==0) {
                                    sub.remove(j);
                                }
                            }
                            //将城市和sub加入到列表中 / Adds city and sub to list
                            downloadDataPackageObjects.add(downloadDataPackageObject);
                            downloadDataPackageObjects.addAll(downloadDataPackageObject.getSub());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // An empty result counts as failure as well as a null one, so a response with no
            // usable packages shows the error text.
            if (downloadDataPackageObjects != null && downloadDataPackageObjects.size() > 0) {
                onDataGetListener.onDataGet(downloadDataPackageObjects);
            } else {
                onDataGetListener.onDataGetFailed();
            }
        }
    }

    /**
     * Callbacks from GetDataAsyncTask, both run on the main thread in onPostExecute.
     */
    interface OnDataGetListener {
        void onDataGet(List<DownloadDataPackageObject> downloadDataList);

        void onDataGetFailed();
    }

    /**
     * Maps adapter position to true for each ticked row; unticking removes the key rather than
     * storing false.
     */
    private Map<Integer, Boolean> selectedMap;


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_download:
                SharedPreferences remindPrefs;
                remindPrefs = activity.getSharedPreferences("ifremind", Context.MODE_PRIVATE);
                boolean bGPRS = remindPrefs.getBoolean("remind_gprs", true);
                MyApp.saveLog("bGPRS=" + bGPRS
                    ,"network.log");
                MyApp.saveLog("MyApp.checkNetworkStatus()=" + MyApp.checkNetworkStatus()
                    ,"network.log");
                // The warning dialog only appears on mobile data with the reminder enabled; in
                // every other case the download starts at once.
                if (MyApp.getInstance().isMobileNetwork() && bGPRS) {
                    DialogInterface.OnClickListener btnlistener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:// "取消"按钮，不下载
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:// "下载"按钮，开始下载
                                    download();
                                    break;
                                default:
                                    break;
                            }
                            // The dialog is dismissed whichever button was pressed.
                            dialog.dismiss();
                        }
                    };
                    AlertDialog alertDialog = new AlertDialog.Builder(activity, R.style.total_material_design_alert_dialog)
                        .setTitle(activity.getString(R.string.warning))
                        .setMessage(activity.getString(R.string.mobile_network_warning))
                        .setPositiveButton(activity.getString(R.string.cancel), btnlistener)
                        .setNegativeButton(activity.getString(R.string.download), btnlistener)
                        .create();
                    alertDialog.show();
                } else {
                    MyApp.saveLog("网络条件成熟，直接下载"
                            ,"network.log");
                    download();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Turns selected positions into packages via data.get(position) and either queues them with a
     * running DownloadService or starts the service and queues them once it reports back.
     */
    private void download() {
        if (selectedMap.size() > 0) {
            List<DownloadDataPackageObject> needDownload = new ArrayList<>();
            Set<Integer> set = selectedMap.keySet();
            Iterator<Integer> iterator = set.iterator();
            while (iterator.hasNext()) {
                Integer key = iterator.next();
                Boolean isSelected = selectedMap.get(key);
                // Unboxes the stored value; the map only ever holds true, so every key is taken.
                if (isSelected) {
                    DownloadDataPackageObject downloadDataPackageObject = data.get(key);
                    needDownload.add(downloadDataPackageObject);
                }
            }
            MyApp.saveLog("DownloadService download() DownloadService.isServiceStart=" + DownloadService.isServiceStart,
                    "DataDownloadPopupWindow.log");
            // Registered before the service is started, so the service's start broadcast, which
            // carries the pending list, is not missed.
            RegisterBroadcastReceiver();
            if (DownloadService.isServiceStart) {
                // A running service takes the list straight away, and the rows are rebound so the
                // new queue state hides their checkboxes.
                DownloadService.sendAddDownloadBoradcast(context, needDownload);
                for (DownloadDataPackageObject downloadDataPackageObject : needDownload) {
                    Intent i = new Intent();
                    i.putExtra("id", downloadDataPackageObject.getId());
                    i.putExtra("type", downloadDataPackageObject.getType());
                    refreshData(i);
                }
            } else {
                // The list waits in tmp until START_SERVICE_BROADCAST_ACTION arrives, when the
                // receiver sends it and clears tmp.
                tmp = needDownload;
                DownloadService.startDownloadService(context);
            }
        }
        // Selections and the button are reset even when nothing was selected, after the packages
        // were handed off or stashed.
        selectedMap.clear();
        dataItemAdapter.notifyDataSetChanged();
        btn_download.setVisibility(View.GONE);
    }

    /**
     * Packages waiting for the download service to start; set by download() and cleared by the
     * receiver after sending them.
     */
    private List<DownloadDataPackageObject> tmp;

    /**
     * Registers one receiver for the service's start, progress, success, pause and unzip actions;
     * later calls do nothing until clean() sets the field back to null.
     */
    private void RegisterBroadcastReceiver() {
        MyApp.saveLog("DownloadService broadcastReceiver called", "DataDownloadPopupWindow.log");
        if (broadcastReceiver == null) {
            MyApp.saveLog("DownloadService broadcastReceiver initialized", "DataDownloadPopupWindow.log");
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    MyApp.saveLog("DownloadService RegisterBroadcastReceiver action=" + intent.getAction(), "DataDownloadPopupWindow.log");
                    if (intent.getAction().equals("START_SERVICE_BROADCAST_ACTION")) {
                        MyApp.saveLog("DownloadService.START_SERVICE_BROADCAST_ACTION called ", "DataDownloadPopupWindow.log");
                        DownloadService.sendAddDownloadBoradcast(context, tmp);
                        for (DownloadDataPackageObject downloadDataPackageObject : tmp) {
                            Intent i = new Intent();
                            i.putExtra("id", downloadDataPackageObject.getId());
                            i.putExtra("type", downloadDataPackageObject.getType());
                            refreshData(i);
                            MyApp.saveLog("i=" + downloadDataPackageObject.getId() + " " + downloadDataPackageObject.getType(), "DataDownloadPopupWindow.log");
                        }
                        tmp = null;
                    } else if (intent.getAction().equals("DOWNLOAD_ACTION_PROGRESS")) {
                        MyApp.saveLog("DownloadService.DOWNLOAD_ACTION_PROGRESS called ", "DataDownloadPopupWindow.log");
                        // Progress overwrites the single set of progress fields, so only the most
                        // recently reported package shows a percentage.
                        id = intent.getIntExtra("id", 0);
                        type = intent.getIntExtra("type", 0);
                        downloadType = intent.getIntExtra("downloadType", 0);
                        allLength = intent.getLongExtra("allLength", 0);
                        nowLength = intent.getLongExtra("nowLength", 0);
                        // Float division truncated to a whole percent: 3,000,000 of 8,000,000
                        // bytes gives 0.375 * 100 = 37.5, stored as 37.
                        percent = (int) ((nowLength / (float) allLength) * 100);
                        // Any progress event ends the unzip state, so percentages show again.
                        bUnzip = false;
                        MyApp.saveLog("id=" + id + " downloadType=" + downloadType + " percent=" + percent + " nowLength=" + nowLength + " allLength=" + allLength, "DataDownloadPopupWindow.log");
                        refreshData(intent);
                    } else if (intent.getAction().equals("DOWNLOAD_ACTION_SUCCESS")) {
                        MyApp.saveLog("DownloadService.DOWNLOAD_ACTION_SUCCESS called ", "DataDownloadPopupWindow.log");
                        refreshData(intent);
                        // From then on, rebinds of that package show the processing label instead
                        // of a percentage.
                        percent = 100;
                    } else if (intent.getAction().equals("DOWNLOAD_ACTION_PAUSE")) {
                        MyApp.saveLog("DownloadService.DOWNLOAD_ACTION_PAUSE called ", "DataDownloadPopupWindow.log");
                        refreshData(intent);
                    } else if (intent.getAction().equals("DOWNLOAD_ACTION_UNZIP")) {
                        MyApp.saveLog("DownloadService.DOWNLOAD_ACTION_UNZIP called ", "DataDownloadPopupWindow.log");
                        // Rows for the current package show the processing label until the next
                        // progress broadcast clears this flag.
                        bUnzip = true;
                        refreshData(intent);
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("START_SERVICE_BROADCAST_ACTION");
            intentFilter.addAction("DOWNLOAD_ACTION_PROGRESS");
            intentFilter.addAction("DOWNLOAD_ACTION_SUCCESS");
            intentFilter.addAction("DOWNLOAD_ACTION_PAUSE");
            intentFilter.addAction("DOWNLOAD_ACTION_UNZIP");
            // Registered with LocalBroadcastManager, so only broadcasts sent inside this app
            // process are received.
            LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, intentFilter);
        }
    }

    /**
     * The intent is not read; every row is rebound, which re-reads completion, queue state and the
     * progress fields.
     */
    private void refreshData(Intent intent) {
        dataItemAdapter.notifyDataSetChanged();
    }

    /**
     * Call when the popup's owner is torn down; nulling the field lets a later download() register
     * a new receiver.
     */
    public void clean() {
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }
}
