/*
 * Shows a drop-down popup under an anchor view that lists nearby tour spots, nearest first. show()
 * opens the popup, swaps the anchor's background and starts a LoadAsyncTask. Its background step
 * picks a source list, keeps spots closer than 10000 by getToSelfDistance, sorts them by distance
 * and trims the list to 20. onPostExecute copies that result into dataSource, the list shared with
 * SpotAdapter, then toggles the empty message and resizes the container. Dismissing restores the
 * anchor background and calls the optional hide listener; tapping a row dismisses and passes the
 * spot's id and type to the activity.
 */
package com.alnora.hbbssz.map.popupwindow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnora.hbbssz.MyApp;
import com.alnora.hbbssz.NewGuidMapActivity_SdkMapNew;
import com.alnora.hbbssz.R;
import com.alnora.hbbssz.data.ITourData;
import com.alnora.hbbssz.floatwindow.FenceTool;
import com.alnora.hbbssz.happytour.utils.OtherUtil;
import com.alnora.hbbssz.image.RoundedImageView;
import com.alnora.hbbssz.service.GeoCoordinate;
import com.alnora.hbbssz.service.GlobalParam;
import com.alnora.hbbssz.total.imagedownloader.OnImageDownloadedReturn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GuiderSpotListPopupWindow extends PopupWindow {
    private View upView;
    private Context context;
    private LinearLayout content;
    private Drawable oldDrawable;
    private RecyclerView recyclerView;
    private List<ITourData> dataSource;
    private SpotAdapter spotAdapter;
    private TextView no_spot;
    private RelativeLayout rl_height;
    private int defalutHeight;
    private int itemHeight;
    private ProgressBar progressBar;
    private PopupWindow.OnDismissListener onDismissListener;

    private boolean bLock = false;


    /**
     * When run, clears bLock and writes a line to the blockedme log.
     */
    protected final Runnable mResetBlock = new Runnable() {
        @Override
        public void run() {
            bLock = false;
            MyApp.saveLog("----------> bLock reset to false ", "blockedme.log");
        }
    };

    private NewGuidMapActivity_SdkMapNew activity;

    /**
     * The anchor supplies the context and the background to restore on dismiss; the activity
     * supplies resources and receives row clicks.
     */
    public GuiderSpotListPopupWindow(View upView, NewGuidMapActivity_SdkMapNew activity) {
        super();
        this.activity = activity;
        this.upView = upView;
        context = upView.getContext();
        // Saved before show() replaces the background with btn_close, so the dismiss listener can
        // put the original back.
        oldDrawable = upView.getBackground();

        View view = LayoutInflater.from(context).inflate(R.layout.popupwindow_guiderspotlist, null);

        setContentView(view);
        setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // A non-null background, with setFocusable(true), lets outside touches and the back key
        // close the popup.
        setBackgroundDrawable(upView.getContext().getResources().getDrawable(android.R.color.transparent));
        setAnimationStyle(R.style.right_popup_anim);
        // 设置popowindow消失时upview的背景是Drawable
        setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Restores the anchor first, then forwards to the listener set through
                // setOnHideListener, if there is one.
                GuiderSpotListPopupWindow.this.upView.setBackgroundDrawable(oldDrawable);
                if (onDismissListener != null)
                    onDismissListener.onDismiss();
            }
        });
        rl_height = (RelativeLayout) view.findViewById(R.id.rl_height);
        content = (LinearLayout) view.findViewById(R.id.content);
        // Taps on the content area outside a row close the popup.
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        no_spot = (TextView) view.findViewById(R.id.no_spot);
        // The empty-list message is formatted with the number 10.
        no_spot.setText(String.format(context.getString(R.string.no_spot), 10));
        dataSource = new ArrayList<>();
        spotAdapter = new SpotAdapter(dataSource);
        recyclerView.setAdapter(spotAdapter);

        // Example: at density 2.0, 64dp gives 128 pixels and 200dp gives 400.
        itemHeight = dp2Px(activity, 64F);
        defalutHeight = dp2Px(activity, 200F);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        // The container uses this fixed height until the first load finishes and resizes it.
        rl_height.getLayoutParams().height = defalutHeight;

    }

    public void setOnHideListener(PopupWindow.OnDismissListener hide) {
        onDismissListener = hide;
    }

    public void hide() {
        dismiss();
    }

    /**
     * Adding 0.5 before the int cast rounds positive results to nearest. At density 1.5, 6dp gives
     * 9.0 + 0.5 = 9.5, which becomes 9.
     */
    private int dp2Px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    public void show() {
        MyApp.saveLog("----------> passeded ", "blockedme.log");
        init();
        // The negative y offset pulls the popup up 6dp so it overlaps the anchor's bottom edge.
        showAsDropDown(upView, 0, -dp2Px(upView.getContext(), 6));
        upView.setBackgroundResource(R.drawable.btn_close);
        // A new task is created on every show because an AsyncTask instance can execute only once.
        // Earlier tasks are not cancelled.
        LoadAsyncTask loadAsyncTask = new LoadAsyncTask();
        loadAsyncTask.execute();
    }

    private void init() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Runs on the background thread. Returns null when either rough coordinate is 0.01 or less,
     * and onPostExecute then keeps the previous list. Otherwise it returns at most 20 spots,
     * possibly none.
     */
    private List<ITourData> initData() {
        List<ITourData> iTourDatas = new ArrayList<ITourData>();
        GeoCoordinate geoCoordinate = GlobalParam.getInstance().getLocationRough();
        if (!(geoCoordinate.getLatitude() > 0.01 && geoCoordinate.getLongitude() > 0.01))
            return null;

        MyApp.saveLog("GuiderSpotListPopupWindow GlobalParam.isWalkMode() " + GlobalParam.isWalkMode(), "radius.log");

        // In walk mode, app type 2 reads the fence play list and other types read the app-wide
        // list. Outside walk mode, this step is skipped and the list stays empty.
        if (GlobalParam.isWalkMode()) {
            if (GlobalParam.getCurrentAppType() == 2) {
                iTourDatas = FenceTool.getPointPlayList();
                MyApp.saveLog("GuiderSpotListPopupWindow 2", "radius.log");
            } else {
                iTourDatas = MyApp.getITourDataList();
            }
        }

        // An empty or null source falls back to the surrounding-scene list, which is recalculated
        // first.
        if ((iTourDatas == null) || (iTourDatas.size() == 0)) {
            MyApp.saveLog("iTourDatas == null || iTourDatas.size() == 0 ", "radius.log");
            MyApp.calcSceneListAround();
            iTourDatas = MyApp.getTourDataListAround();
        }


        List<ITourData> nearby = new ArrayList<ITourData>();
        if (iTourDatas == null || iTourDatas.size() <= 0) {
            MyApp.saveLog("GuiderSpotListPopupWindow called iTourDatas  finally size=0 ", "radius.log");

        } else {
            MyApp.saveLog("GuiderSpotListPopupWindow called iTourDatas iSize = " + iTourDatas.size(), "radius.log");
            // These fields must be set before sorting because ITourDataSort reads them.
            mylat = geoCoordinate.getLatitude();
            mylng = geoCoordinate.getLongitude();
            for (int i = 0; i < iTourDatas.size(); i++) {
                if (iTourDatas.get(i).getToSelfDistance(mylat, mylng) < 10000) {
                    nearby.add(iTourDatas.get(i));
                }
            }


            // Ascending distance. Spots at 300, 120 and 800 end up ordered 120, 300, 800.
            Collections.sort(nearby, new ITourDataSort());
            // keep only the 20 nearest spots
            for (int iSize = nearby.size(); iSize > 20; iSize = nearby.size()) {
                nearby.remove(iSize - 1);
            }
        }
        return nearby;
    }

    /**
     * Shared state written by initData and read by the comparator, both on the task's background
     * thread.
     */
    double mylat = 0.0;
    double mylng = 0.0;

    class ITourDataSort implements Comparator<ITourData> {

        @Override
        public int compare(ITourData td1, ITourData td2) {
            int ret = 0;

            if ((td1.getToSelfDistance(mylat, mylng) != 0) || (td2.getToSelfDistance(mylat, mylng) != 0)) {
                float distance1 = td1.getToSelfDistance(mylat, mylng);
                float distance2 = td2.getToSelfDistance(mylat, mylng);

                if (distance2 - distance1 > 0) {
                    ret = -1;
                } else if (distance2 - distance1 < 0) {
                    ret = 1;
                }
            }


            return ret;
        }
    }

    class LoadAsyncTask extends AsyncTask<Void, Void, List<ITourData>> {

        @Override
        protected List<ITourData> doInBackground(Void... voids) {
            if (!isCancelled()) {
                return initData();
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<ITourData> nearby) {
            if (!isCancelled()) {
                if (nearby != null) {
                    dataSource.clear();
                    dataSource.addAll(nearby);
                }
                spotAdapter.notifyDataSetChanged();
                if (dataSource.size() == 0) {
                    no_spot.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    no_spot.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
                int count = dataSource.size();
                if (count == 0) {
                    rl_height.getLayoutParams().height = defalutHeight;
                } else {
                    // fill the space below the anchor view
                    float y = upView.getY();
                    // Assumes the anchor's parent and grandparent are both Views.
                    View parent = (View) upView.getParent();
                    View parentParent = (View) parent.getParent();
                    // This is the bottom of the anchor measured in the grandparent's coordinates.
                    // Example: parent y 100, anchor y 50 and anchor height 120 give 270; with a
                    // grandparent 1920 tall, the container gets 1650.
                    float height = parent.getY() + y + upView.getHeight();
                    float windowHeight = parentParent.getHeight() - height;
                    rl_height.getLayoutParams().height = (int) windowHeight;
                }

                progressBar.setVisibility(View.GONE);
            }
            super.onPostExecute(nearby);
        }
    }

    class SpotAdapter extends RecyclerView.Adapter<SpotAdapter.MyViewHolder> {
        private List<ITourData> list;
        private Bitmap defaultpicture;

        public SpotAdapter(List<ITourData> datas) {
            this.list = datas;
            // The placeholder bitmap is decoded once per adapter and shared by every row.
            defaultpicture = BitmapFactory.decodeResource(activity.getResources(),
                    R.drawable.defaultpicture);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // A recycled holder shows the placeholder until the new image arrives, not the
            // previous spot's picture.
            holder.iv_ico.setImageBitmap(defaultpicture);
            ITourData iTourData = list.get(position);

            holder.tv_spot_tile.setText(iTourData.getTourName());

            final String image = iTourData.getThumbName();
            final ImageView imageView = holder.iv_ico;
            // The tag records which image this view currently expects. The callback below draws
            // only if the tag still matches, because the holder may have been rebound to another
            // spot before the download finished.
            imageView.setTag(image);
            MyApp.getInstance().loadMidImageUnlimted(image, imageView, new OnImageDownloadedReturn() {
                @Override
                public void onSuccess(Bitmap bmp, Object name, ImageView iv,
                                      boolean isFromMemory) {
                    if ((iv.getTag() != null)
                            && (iv.getTag().equals(image))) {
                        imageView.setImageBitmap(bmp);
                    }
                }

                @Override
                public void onFailed() {

                }
            });
            // Without a usable location, the method returns before writing spot_distance.
            GeoCoordinate geoCoordinate = GlobalParam.getInstance().getLocationRough();
            if (!(geoCoordinate.getLatitude() > 0.01 && geoCoordinate.getLongitude() > 0.01))
                return;

            double nowLatitude = 0, nowLongitude = 0;
            double poiLatitude = 0, poiLongitude = 0;
            nowLatitude = geoCoordinate.getLatitude();
            nowLongitude = geoCoordinate.getLongitude();

            poiLatitude = iTourData.getTourLat();
            poiLongitude = iTourData.getTourLng();

            float[] dist = new float[1];

            // distanceBetween writes the distance in metres into dist[0], and the cast truncates
            // it to whole metres.
            Location.distanceBetween(nowLatitude, nowLongitude,
                    poiLatitude, poiLongitude, dist);

            int fDis = (int) dist[0];
            String strTmp = "";

            // distanceBetween yields a non-negative value, so for any result the label becomes the
            // localized word, a colon and the formatted distance.
            if (fDis > -1) {
                strTmp = activity.getString(R.string.destance)
                        + ":" + OtherUtil.FormatDistanceNew(fDis);
            }

            holder.spot_distance.setText(strTmp);

        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_spot_map_item2, parent, false);
            return new MyViewHolder(view);
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView tv_spot_tile;

            public RoundedImageView iv_ico;
            public LinearLayout ll_main;

            public TextView spot_distance;

            public MyViewHolder(View itemView) {
                super(itemView);

                ll_main = (LinearLayout) itemView.findViewById(R.id.ll_main);
                iv_ico = (RoundedImageView) itemView.findViewById(R.id.iv_ico);

                tv_spot_tile = (TextView) itemView.findViewById(R.id.tv_spot_tile);

                spot_distance = (TextView) itemView.findViewById(R.id.spot_distance);


                ll_main.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // getLayoutPosition maps the tap to the row's current position in list.
                        // The popup is dismissed before the activity is asked to open the spot.
                        int position = getLayoutPosition();
                        ITourData iTourData = list.get(position);
                        hide();
                        activity.SPOT_LIST_REQUEST(iTourData.getId(), iTourData.getTourType());
                    }
                });
            }
        }
    }

}
