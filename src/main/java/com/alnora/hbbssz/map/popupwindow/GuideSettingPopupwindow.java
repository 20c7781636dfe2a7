/*
 * A drop-down settings popup for map guide options and the speech playback mode. Each switch row
 * toggles its switch, and the switch listener saves the new state to GlobalParam or to the
 * "ifremind" SharedPreferences file. The radio group writes mode 1, 2 or 3 under
 * ApkXFInstaller.PlayModeKey and then asks the TTS service to reload. The constructor inflates and
 * wires the views, then calls initSpeechSetting, which matches the stored mode against whether the
 * SpeechUtility service is installed and whether the audio folder exists. show() reloads the
 * switch states each time; the two download buttons set static flags shared with ApkXFInstaller
 * before they install or download.
 */
package com.alnora.hbbssz.map.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.CardView;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alnora.hbbssz.ApkXFInstaller;
import com.alnora.hbbssz.MyApp;
import com.alnora.hbbssz.MyRadioGroup;
import com.alnora.hbbssz.PreferencesUtils;
import com.alnora.hbbssz.R;
import com.alnora.hbbssz.happytour.utils.DefinitionAdv;
import com.alnora.hbbssz.happytour.utils.GooglePlayUtil;
import com.alnora.hbbssz.service.GlobalParam;
import com.iflytek.cloud.SpeechUtility;

import java.io.File;

/**
 * One instance serves as the listener for the radio group, the switches and the row clicks, and
 * each callback picks its action by view id.
 */
public class GuideSettingPopupwindow extends PopupWindow implements MyRadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private Context context;

    private View upView;

    private RelativeLayout rl_slideSwitch_common;

    private SwitchCompat slideSwitch_common;
    private RelativeLayout rl_slideSwitch_periphery;

    private SwitchCompat slideSwitch_periphery;

    private RelativeLayout rl_slideSwitch_auto_play;

    private SwitchCompat slideSwitch_auto_play;

    private RelativeLayout rl_slideSwitch_spot_noreport;

    private SwitchCompat slideSwitch_spot_noreport;

    private RelativeLayout rl_slideSwitch_bg_audio;

    private SwitchCompat slideSwitch_bg_audio;

    private RelativeLayout rl_slideSwitch_click_play;
    private SwitchCompat slideSwitch_click_play;

    private RelativeLayout rl_slideSwitch_foot;
    private SwitchCompat slideSwitch_foot;

    /**
     * Set by setOnHideListener. The popup's own dismiss listener forwards to it, so it runs on
     * every dismissal, whether from hide(), a tap on the content area or a platform dismissal.
     */
    private OnDismissListener onDismissListener;

    private Drawable oldDrawable;

//	语音设置按钮

    private RelativeLayout layout_xfdown;
    private Button bt_xf;
    private Button bt_tm;
    private AppCompatRadioButton rb_xfdown;
    private AppCompatRadioButton rb_tmdown;
    private AppCompatRadioButton rb_xfonline;
    private MyRadioGroup myRadioGroup;

    private Activity activity = null;

    /**
     * Built in the constructor with the rb_tmdown/bt_tm pair. The bt_xf and bt_tm handlers use it
     * to install a local package or open download dialogs.
     */
    ApkXFInstaller apkInstaller;

    /**
     * Assigned in initSpeechSetting. Whether this path exists decides if mode 2 (rb_tmdown) is
     * offered.
     */
    File tmpFile;

    Button downbutton;
    Handler handlerDown;

    /**
     * Static, so the values are shared by every popup instance and stay set after dismissal.
     * Tapping bt_tm sets both to true; the bt_xf download path resets CHOSSEDOWN to false.
     */
    public static boolean hasDownTm = false;
    public static boolean CHOSSEDOWN = false;

    /**
     * upView is both the anchor for showAsDropDown and the source of the Context; activity
     * supplies resources and preferences and is handed to the installer.
     */
    public GuideSettingPopupwindow(View upView, Activity activity) {
        this.activity = activity;
        this.upView = upView;
        this.context = upView.getContext();
        this.oldDrawable = upView.getBackground();

        View view = LayoutInflater.from(context).inflate(R.layout
                .popupwindow_guidesetting, null);
        setContentView(view);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        setFocusable(true);

        // PopupWindow needs a non-null background to dismiss on outside touches on older platform
        // versions; a transparent one keeps the layout's own look.
        setBackgroundDrawable(upView.getContext().getResources().getDrawable(android.R
                .color.transparent));
        setAnimationStyle(R.style.right_popup_anim);

        // PopupWindow holds only one dismiss listener, so this fixed one forwards to the
        // replaceable onDismissListener field.
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                if (onDismissListener != null) {
                    onDismissListener.onDismiss();
                }
            }
        });
        rl_slideSwitch_common = (RelativeLayout) view.findViewById(R.id
                .rl_slideSwitch_common);
        rl_slideSwitch_common.setOnClickListener(this);

        slideSwitch_common = (SwitchCompat) view.findViewById(R.id.slideSwitch_common);
        slideSwitch_common.setOnCheckedChangeListener(this);

        rl_slideSwitch_periphery = (RelativeLayout) view.findViewById(R.id
                .rl_slideSwitch_periphery);
        rl_slideSwitch_periphery.setOnClickListener(this);

        slideSwitch_periphery = (SwitchCompat) view.findViewById(R.id
                .slideSwitch_periphery);
        slideSwitch_periphery.setOnCheckedChangeListener(this);

        rl_slideSwitch_auto_play = (RelativeLayout) view.findViewById(R.id
                .rl_slideSwitch_auto_play);
        rl_slideSwitch_auto_play.setOnClickListener(this);

        slideSwitch_auto_play = (SwitchCompat) view.findViewById(R.id
                .slideSwitch_auto_play);
        slideSwitch_auto_play.setOnCheckedChangeListener(this);

        rl_slideSwitch_spot_noreport = (RelativeLayout) view.findViewById(R.id
                .rl_slideSwitch_spot_noreport);
        rl_slideSwitch_spot_noreport.setOnClickListener(this);

        slideSwitch_spot_noreport = (SwitchCompat) view.findViewById(R.id
                .slideSwitch_spot_noreport);

        rl_slideSwitch_bg_audio = (RelativeLayout) view.findViewById(R.id
                .rl_slideSwitch_bg_audio);
        rl_slideSwitch_bg_audio.setOnClickListener(this);

        slideSwitch_bg_audio = (SwitchCompat) view.findViewById(R.id
                .slideSwitch_bg_audio);
        slideSwitch_bg_audio.setOnCheckedChangeListener(this);

        rl_slideSwitch_click_play = (RelativeLayout) view.findViewById(R.id
                .rl_slideSwitch_click_play);
        rl_slideSwitch_click_play.setOnClickListener(this);
        slideSwitch_click_play = (SwitchCompat) view.findViewById(R.id
                .slideSwitch_click_play);
        slideSwitch_click_play.setOnCheckedChangeListener(this);

        rl_slideSwitch_foot = (RelativeLayout) view.findViewById(R.id
                .rl_slideSwitch_foot);
        rl_slideSwitch_foot.setOnClickListener(this);

        slideSwitch_foot = (SwitchCompat) view.findViewById(R.id
                .slideSwitch_foot);
        slideSwitch_foot.setOnCheckedChangeListener(this);

        LinearLayout content = (LinearLayout) view.findViewById(R.id
                .content);
        // Tapping the content area dismisses the popup through onClick.
        content.setOnClickListener(this);
        LinearLayout allset = (LinearLayout) view.findViewById(R.id.allset);

        // A null listener still marks allset as clickable, so taps on the panel are consumed there
        // instead of being passed up to an enclosing clickable view.
        allset.setOnClickListener(null);

        CardView footpointset_cardview= (CardView) view.findViewById(R.id.footpointset_cardview);
        footpointset_cardview.setVisibility(View.GONE);

        layout_xfdown = (RelativeLayout) view.findViewById(R.id.layout_xfdown);

        Log.e("xfset", "xunfei 1");

        // The live voice section is shown only when GlobalParam reports live voice; otherwise it
        // is hidden if the layout has it.
        if (!GlobalParam.isLiveVoice()) {
            RelativeLayout laout_live = (RelativeLayout) view.findViewById(R.id.laout_live);
            if (laout_live != null) {
                laout_live.setVisibility(View.GONE);
            }
        }

        Log.e("xfset", "xunfei 2");

        bt_xf = (Button) view.findViewById(R.id.bt_xf);

        bt_tm = (Button) view.findViewById(R.id.bt_tm);
        rb_xfdown = (AppCompatRadioButton) view.findViewById(R.id.rb_xfdown);

        rb_tmdown = (AppCompatRadioButton) view.findViewById(R.id.rb_tmdown);
        rb_xfonline = (AppCompatRadioButton) view.findViewById(R.id.rb_xfonline);
        Log.e("xfset", "xunfei 3");
        // Both offline radio buttons start disabled and greyed out. setXFDownloadOn,
        // setXFOffline(true), setTrueVoice(true) or initSpeechSetting enable them once the
        // matching resource is present.
        rb_xfdown.setClickable(false);
        int color = activity.getResources().getColor(R.color.setlinecolor);
        rb_xfdown.setTextColor(color);
        rb_tmdown.setClickable(false);
        rb_tmdown.setTextColor(color);
        Log.e("xfset", "xunfei 4");
        // In this branch no stored mode is rewritten, and the online option is checked before
        // initSpeechSetting runs.
        if (GlobalParam.getAppVersionCode() == 1) { // 体验版本，隐藏语音离线引擎下载选择

            hideXFOfflineEngine();
        } else {
            Log.e("xfset", "xunfei 4-1");
            int type = PreferencesUtils.getInt(context, ApkXFInstaller.PlayModeKey);
            Log.e("xfset", "xunfei 4-2 xfType=" + type);
            SpeechUtility mSpeechUtility = SpeechUtility.getUtility();
            Log.e("xfset", "xunfei 4-3");
            if (mSpeechUtility != null && mSpeechUtility.checkServiceInstalled()) {
                Log.e("xfset", "xunfei 4-4");
                // When the service is installed, a stored online mode 3 is changed to 1.
                // initSpeechSetting then reads 1, so a Chinese locale ends in setXFOffline(true).
                if (type == 3) {
                    PreferencesUtils.putInt(context.getApplicationContext(), ApkXFInstaller.PlayModeKey, 1);
                }
                Log.e("xfset", "xunfei 4-5");
                setXFDownloadOn();
            }
        }
        Log.e("xfset", "xunfei 5");
        myRadioGroup = (MyRadioGroup) view.findViewById(R.id.rdgroup);
        apkInstaller = new ApkXFInstaller(activity);
        apkInstaller.setUpZipLayout(rb_tmdown, bt_tm);
        Log.e("xfset", "xunfei 6");
        bt_xf.setOnClickListener(onclicklistener);
        bt_tm.setOnClickListener(onclicklistener);
        // Registered after the radio buttons' starting state is set and before initSpeechSetting.
        myRadioGroup.setOnCheckedChangeListener(this);

        initSpeechSetting();

        Log.e("xfset", "xunfei 7");
    }

    /**
     * Shared click handler for the two download buttons, bt_xf and bt_tm.
     */
    View.OnClickListener onclicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_xf:
                    Log.v("mingming", "bt_xf called0");
                    // If the service is already installed, the tap opens its "tts" engine settings
                    // instead of downloading, and rb_xfdown becomes selectable.
                    if (SpeechUtility.getUtility() != null && SpeechUtility.getUtility().checkServiceInstalled()) {
                        SpeechUtility.getUtility().openEngineSettings("tts");
                        setXFDownloadOn();
                        break;
                    }
                    Log.v("mingming", "bt_xf called1");

                    // On devices GooglePlayUtil identifies, the package named in resources is
                    // opened in the store. Otherwise the package is installed from a complete
                    // local file, or downloaded when fullApk is false.
                    if (GooglePlayUtil.isGoogle(activity)) {
                        String strPackageName = activity.getResources().getString(R.string.xunfeipackage);
                        GooglePlayUtil.OpenGoogleApp(activity, strPackageName);
                    } else {
                        CHOSSEDOWN = false;
                        ApkXFInstaller.CALL_DOWN_SUCESS = true;
                        ApkXFInstaller.INSTALLE_SET_APK = true;
                        // iCurrentChoice later picks the URL in downloadByNetwork: 1 is the
                        // SpeechUtility component URL and 2 is the audio URL.
                        ApkXFInstaller.iCurrentChoice = 1;
                        if (ApkXFInstaller.fullApk(activity)) {
                            apkInstaller.installApk();
                            ApkXFInstaller.INSTALLE_APK = true;
                        } else {
                            downloadByNetwork();
                        }
                    }
                    break;
                case R.id.bt_tm:
                    ApkXFInstaller.iCurrentChoice = 2;
                    ApkXFInstaller.CALL_DOWN_SUCESS = true;
                    ApkXFInstaller.INSTALLE_SET_APK = true;
                    CHOSSEDOWN = true;
                    hasDownTm = true;
                    downloadByNetwork();
                    break;
            }
        }
    };

    /**
     * Runs on every show() so the switches reflect the stored values. setChecked calls
     * onCheckedChanged only when the state really changes, and that call writes back the value
     * just read.
     */
    private void initData() {
        //初始化显示 自动讲解 通勤游
        boolean bStatusCommon = GlobalParam.getShowCommodSpot();
        slideSwitch_common.setChecked(bStatusCommon);
        //初始化显示 自动讲解 周边普通目的地
        boolean bStatusPeriphery = GlobalParam.getShowPeripherySpot();
        slideSwitch_periphery.setChecked(bStatusPeriphery);
        //初始化显示 自动播放讲解
        boolean bStatusAutoPlay = GlobalParam.getAppAutoPlay();
        slideSwitch_auto_play.setChecked(bStatusAutoPlay);
        //在后台播放音频
        SharedPreferences preferences = context.getSharedPreferences("ifremind", Context.MODE_PRIVATE);
        boolean bStatusAudio = preferences.getBoolean("BG_AUDIO_STATUS_TAG",false);
        Log.e("test","bg_audio "+bStatusAudio);
        slideSwitch_bg_audio.setChecked(bStatusAudio);
        // The spot-noreport row is always hidden after loading.
        rl_slideSwitch_spot_noreport.setVisibility(View.GONE);
    }

    /**
     * The popup sits 6 dp higher than a normal drop-down, so it overlaps the anchor's bottom edge.
     * initData runs after showing.
     */
    public void show() {
        int dropDownOffset = dp2Px(upView.getContext(), 6);
        showAsDropDown(upView, 0, -dropDownOffset);
        initData();
    }

    public void hide() {
        dismiss();
    }


    public void setOnHideListener(OnDismissListener hide) {
        this.onDismissListener = hide;
    }

    /**
     * The value is rounded to the nearest pixel: 6 dp at density 2.75 gives 16.5 + 0.5 = 17.0, so
     * 17 px.
     */
    private int dp2Px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * A row tap only flips its switch; onCheckedChanged then does the saving, so the two kinds of
     * input share one path.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_slideSwitch_common: // 通勤游
                slideSwitch_common.setChecked(slideSwitch_common.isChecked()?false:true);
                break;
            case R.id.rl_slideSwitch_periphery: // 周边普通目的地
                slideSwitch_periphery.setChecked(slideSwitch_periphery.isChecked()?false:true);
                break;
            case R.id.rl_slideSwitch_auto_play: // 自动播放讲解
                slideSwitch_auto_play.setChecked(slideSwitch_auto_play.isChecked()?false:true);
                break;
            case R.id.rl_slideSwitch_spot_noreport:// 景点不被通勤播放上报
                slideSwitch_spot_noreport.setChecked(slideSwitch_spot_noreport.isChecked()?false:true);
                break;
            case R.id.rl_slideSwitch_bg_audio:
                slideSwitch_bg_audio.setChecked(slideSwitch_bg_audio.isChecked()?false:true);
                break;
            case R.id.rl_slideSwitch_click_play: // 点击自动播放讲解
                slideSwitch_click_play.setChecked(slideSwitch_click_play.isChecked()?false:true);
                break;
            case R.id.rl_slideSwitch_foot: // 是否显示足迹
                slideSwitch_foot.setChecked(slideSwitch_foot.isChecked()?false:true);
                break;
            case R.id.content:
                dismiss();
                break;
        }
    }

    /**
     * The switch state is saved right away with no confirm step. slideSwitch_click_play and
     * slideSwitch_spot_noreport have no case here, so their toggles change only the view.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Log.e("test","isChecked = "+isChecked);
        switch (buttonView.getId()) {
            case R.id.slideSwitch_common:// 通勤游
                GlobalParam.setShowCommodSpot(isChecked);
                break;
            case R.id.slideSwitch_periphery: // 周边普通目的地
                GlobalParam.setShowPeripherySpot(isChecked);
                break;
            case R.id.slideSwitch_auto_play: // 自动播放讲解
                GlobalParam.setAppAutoPlay(isChecked, true);
                break;
            case R.id.slideSwitch_bg_audio:
                SharedPreferences preferences = context.getSharedPreferences("ifremind", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("BG_AUDIO_STATUS_TAG",isChecked);
                // apply() writes asynchronously, but the in-memory value is updated at once, so
                // the next initData reads the new state.
                editor.apply();
                break;
            case R.id.slideSwitch_foot://  足迹
                GlobalParam.getInstance().setScenicAreaRecordFoots(isChecked);
                break;
        }

    }

    /**
     * The radio ids map to stored modes: rb_xfdown is 1, rb_tmdown is 2 and rb_xfonline is 3.
     * changePlayMode follows so the TTS service picks up the new value.
     */
    @Override
    public void onCheckedChanged(MyRadioGroup group, int checkedId) {

        switch (checkedId) {
            case R.id.rb_xfdown:
                PreferencesUtils.putInt(ApkXFInstaller.PlayModeKey, 1);
                break;
            case R.id.rb_tmdown:
                PreferencesUtils
                        .putInt(ApkXFInstaller.PlayModeKey, 2);
                break;
            case R.id.rb_xfonline:
                PreferencesUtils.putInt(ApkXFInstaller.PlayModeKey, 3);
                break;
        }
        MyApp.getInstance().getTtsServcie().changePlayMode();
    }

    /**
     * 隐藏讯飞离线语音引擎下载按钮
     */
    private void hideXFOfflineEngine() {
        // The online option is forced on and the offline download layout is hidden. This is used
        // for app version 1 and for non-Chinese locales.
        rb_xfonline.setChecked(true);
        rb_xfonline.setClickable(true);
        if (layout_xfdown != null) {
            layout_xfdown.setVisibility(View.GONE);
        }
    }

    private void setXFDownloadOn() {
        rb_xfdown.setClickable(true);
    }

    /**
     * Returns the mode it ends up storing. With true it stores 1 and hides the online choice. With
     * false it disables rb_xfdown, shows the download label and falls back to setXFOnline, so it
     * returns 3.
     */
    private int setXFOffline(boolean bDownloaded) {
        int type = 1;
        Log.e("mingming", "setXFOffline called bDownloaded=" + bDownloaded);

        if (bDownloaded) {
            PreferencesUtils.putInt(activity.getApplicationContext(),
                    ApkXFInstaller.PlayModeKey, 1);
            rb_xfonline.setVisibility(View.GONE);
            rb_xfdown.setChecked(true);

            rb_xfdown.setClickable(true);
            rb_xfdown.setTextColor(activity.getResources().getColor(R.color.transparent));

            bt_xf.setText(activity.getString(R.string.setxfspeaker));
            Log.e("mingming", "setXFOffline called setxfspeaker setted " + activity.getString(R.string.setxfspeaker));
        } else {

            rb_xfdown.setClickable(false);
            bt_xf.setText(activity.getString(R.string.settext_down));
            type = setXFOnline();

        }
        return type;
    }

    /**
     * Stores and returns mode 3, and shows and checks the online option.
     */
    private int setXFOnline() {

        rb_xfonline.setVisibility(View.VISIBLE);
        rb_xfonline.setChecked(true);
        PreferencesUtils.putInt( ApkXFInstaller.PlayModeKey, 3);
        return 3;
    }

    /**
     * Settles the stored mode against what is really available. For example, a stored 2 with no
     * audio folder becomes 3 through setTrueVoice(false), and a stored -1 with the folder present
     * becomes 2. A stored value other than -1, 1, 2 or 3 matches no case, so nothing is rewritten.
     */
    public void initSpeechSetting() {

        int xfType;
        tmpFile = new File(DefinitionAdv.getMenAudioSavePath());

        SpeechUtility mSpeechUtility = SpeechUtility.getUtility();
        // Stays true except in case 1 when the service is missing, which sends setXFOffline into
        // its fallback path.
        boolean bDownloaded = true;
        if (!DefinitionAdv.isChinese()) {
            hideXFOfflineEngine();
        } else {
            if (rb_xfdown != null) {
                rb_xfdown.setVisibility(View.VISIBLE);
            }
        }

        xfType = PreferencesUtils.getInt(activity, ApkXFInstaller.PlayModeKey);
        switch (xfType) {
            case -1:
                // With no mode stored yet, the audio folder takes priority over the installed
                // service.
                if (tmpFile.exists()) { // 若存在tmppat这个文件夹，则表示真人发音文本文件已有下载
                    xfType = setTrueVoice(true);
                    break;
                }
                // 若未下载真人发音声音文件，若安装了讯飞apk,则显示讯飞apk已安装
                if (mSpeechUtility != null
                        && mSpeechUtility.checkServiceInstalled()) {
                    if (DefinitionAdv.isChinese()) {
                        xfType = setXFOffline(bDownloaded);
                    } else {
                        xfType = setXFOnline();
                    }
                    break;
                } // 若未下载真人发音声音文件，也安装不了讯飞apk，就直接设置为默认在线讯飞引擎发音
                else {
                    setXFOnline();
                    xfType = 3;
                    break;
                }
            case 1:
                if (!DefinitionAdv.isChinese()) {
                    xfType = setXFOnline();
                    break;
                }
                if (SpeechUtility.getUtility() == null
                        || !SpeechUtility.getUtility().checkServiceInstalled()) {
                    bDownloaded = false;
                }
                xfType = setXFOffline(bDownloaded);
                break;
            case 2:
                xfType = setTrueVoice(tmpFile.exists());
                break;

            // An online choice is upgraded to offline mode 1 when the service is installed and the
            // locale is Chinese.
            case 3:
                if (mSpeechUtility != null
                        && mSpeechUtility.checkServiceInstalled()
                        && DefinitionAdv.isChinese()) {
                    xfType = setXFOffline(true);
                    break;
                }
                xfType = setXFOnline();
                break;
        }
        // After the mode is settled, the bt_xf label shows what a tap will do. Without the service
        // it shows "install" only when fullApk finds a complete local package off Google Play;
        // otherwise it shows the download label.
        if (!SpeechUtility.getUtility().checkServiceInstalled()) {
            if (GooglePlayUtil.isGoogle(activity)) {
                bt_xf.setText(activity.getResources().getString(
                        R.string.settext_down));
            } else if (!ApkXFInstaller.fullApk(activity)) {
                bt_xf.setText(activity.getResources().getString(
                        R.string.settext_down));
            } else {
                bt_xf.setText(activity.getResources().getString(
                        R.string.install));
            }
        } else {
            if (DefinitionAdv.isChinese()) {
                rb_xfonline.setVisibility(View.GONE);
                rb_xfdown.setClickable(true);
                rb_xfdown.setTextColor(activity.getResources().getColor(
                        R.color.transparent));
                bt_xf.setText(activity.getResources().getString(
                        R.string.setxfspeaker));
            }
        }

        // Whatever the mode, rb_tmdown is enabled and bt_tm hidden only while the audio folder
        // exists.
        if (tmpFile.exists()) { /* 初始设定是否有推荐真人发音文件 */
            //若存在tmppat这个文件夹，则表示真人发音文本文件已有下载

            rb_tmdown.setTextColor(activity.getResources().getColor(
                    R.color.transparent));
            rb_tmdown.setClickable(true);
            bt_tm.setVisibility(View.GONE);
        } else {
            rb_tmdown.setTextColor(activity.getResources().getColor(
                    R.color.setlinecolor));
            rb_tmdown.setClickable(false);
            bt_tm.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Mirrors setXFOffline for mode 2. When the audio is missing it turns the option off, shows
     * the bt_tm download button and falls back to mode 3.
     */
    private int setTrueVoice(boolean bDownloaded) {
        int type;
        if (bDownloaded) {
            type = 2;
            PreferencesUtils
                    .putInt(ApkXFInstaller.PlayModeKey, 2);
            rb_tmdown.setTextColor(activity.getResources().getColor(
                    R.color.transparent));
            rb_tmdown.setClickable(true);
            rb_tmdown.setChecked(true);
            bt_tm.setVisibility(View.GONE);
        } else {

            rb_tmdown.setClickable(false);
            bt_tm.setVisibility(View.VISIBLE);
            rb_tmdown.setTextColor(activity.getResources().getColor(
                    R.color.setlinecolor));
            type = setXFOnline();
        }
        return type;
    }

    /**
     * The MyApp.checkNetworkStatus value decides the action: 0 shows a toast, 1 opens the download
     * dialog for the URL chosen by iCurrentChoice, and 2 shows the installer's warning dialog. Any
     * other value does nothing.
     */
    private void downloadByNetwork() {
        switch (MyApp.checkNetworkStatus()) {
            case 0:
                Toast.makeText(activity, activity.getResources().getString(
                        R.string.failinternet), 3000).show();
                break;
            case 1:
                ApkXFInstaller.IS_SET_TITLE = true;
                if (ApkXFInstaller.iCurrentChoice == 1) {
                    apkInstaller.dialogDownLoad(SpeechUtility.getUtility().getComponentUrl());
                } else if (ApkXFInstaller.iCurrentChoice == 2) {
                    apkInstaller.dialogDownLoad(DefinitionAdv.getAudioDownUrl());
                }
                break;
            case 2:
                apkInstaller.downLoadDialogWarn();
                break;
        }
    }
}
