/*
 * Robolectric tests of the guide settings popup on the map screen, run under the zh qualifier.
 * They check that the two switches keep their values across reopening. They check which speech
 * mode is taken and stored under ApkXFInstaller.PlayModeKey: 1 with the named speech package
 * installed, 2 with the voice folder present, and 3 online or in the trial edition. They also
 * cover the voice package download after a confirm dialog and the toast shown when there is no
 * network.
 */
package com.alnora.hbbssz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;

import com.alnora.hbbssz.happytour.utils.DefinitionAdv;
import com.alnora.hbbssz.service.GlobalParam;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import contentserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class GuideSettingTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Returns the content of the latest popup, which is the settings window that this click
     * opened.
     */
    private static View openSettings(NewGuidMapActivity_SdkMapNew activity) {
        activity.findViewById(R.id.iv_guide_setting).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static boolean checked(View popup, int id) {
        return ((CompoundButton) popup.findViewById(id)).isChecked();
    }

    @Test
    public void switchesPersistAndTheSpeechModeIsTaken() {
        // The voice folder exists before launch; with it, rb_tmdown starts checked and the play
        // mode is 2.
        new File(DefinitionAdv.getMenAudioSavePath()).mkdirs();
        NewGuidMapActivity_SdkMapNew activity = Helper.launchMap();
        View popup = openSettings(activity);
        assertTrue(checked(popup, R.id.slideSwitch_common));
        assertFalse(checked(popup, R.id.slideSwitch_bg_audio));
        assertTrue(checked(popup, R.id.rb_tmdown));
        assertEquals(2, PreferencesUtils.getInt(activity, ApkXFInstaller.PlayModeKey));

        // The switch rows are clicked rather than the switches. content is clicked before the
        // popup is opened again, and the new popup shows both switches flipped.
        popup.findViewById(R.id.rl_slideSwitch_common).performClick();
        popup.findViewById(R.id.rl_slideSwitch_bg_audio).performClick();
        popup.findViewById(R.id.content).performClick();
        popup = openSettings(activity);
        assertFalse(checked(popup, R.id.slideSwitch_common));
        assertTrue(checked(popup, R.id.slideSwitch_bg_audio));
        assertFalse(GlobalParam.getShowCommodSpot());
        // The background audio flag is stored in the ifremind preferences, while the commodity
        // flag is read from GlobalParam.
        assertTrue(activity.getSharedPreferences("ifremind", Context.MODE_PRIVATE).getBoolean("BG_AUDIO_STATUS_TAG", false));

        // Online speech is mode 3, both in the saved setting and in the app's TTS service.
        popup.findViewById(R.id.rb_xfonline).performClick();
        assertFalse(checked(popup, R.id.rb_tmdown));
        assertEquals(3, PreferencesUtils.getInt(activity, ApkXFInstaller.PlayModeKey));
        assertEquals(3, MyApp.getInstance().getTtsServcie().getPlayMode());
    }

    @Test
    public void trueVoiceDownloadsAfterTheMobileNetworkWarning() throws Exception {
        File served = folder.newFolder();
        // tmppat.zip holds one entry, voice/1.mp3, which must end up under the voice save path.
        Helper.zip(new File(served, "tts/tmppat.zip"), "voice/1.mp3");
        ContentServer server = Helper.serve(served);
        NewGuidMapActivity_SdkMapNew activity = Helper.launchMap();
        final View popup = openSettings(activity);
        // There is no voice folder yet, so its radio button cannot be picked.
        assertFalse(popup.findViewById(R.id.rb_tmdown).isClickable());

        // This click brings up a dialog, and its positive button is pressed to go on.
        popup.findViewById(R.id.bt_tm).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Done once the download button is hidden; the server is stopped only after that.
        Helper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return popup.findViewById(R.id.bt_tm).getVisibility() == View.GONE;
            }
        });
        server.stop();
        assertEquals(View.GONE, popup.findViewById(R.id.bt_tm).getVisibility());
        assertTrue(popup.findViewById(R.id.rb_tmdown).isClickable());
        assertTrue(new File(DefinitionAdv.getMenAudioSavePath(), "voice/1.mp3").exists());
    }

    @Test
    public void noNetworkShowsAToast() {
        NewGuidMapActivity_SdkMapNew activity = Helper.launchMap();
        // With no active network, the download click only shows the failinternet toast.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        openSettings(activity).findViewById(R.id.bt_tm).performClick();
        assertEquals(activity.getString(R.string.failinternet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void trialEditionStaysOnline() {
        // app_version_code 1 hides the offline section and leaves online mode 3 as the choice.
        Helper.settings().edit().putInt("app_version_code", 1).commit();
        NewGuidMapActivity_SdkMapNew activity = Helper.launchMap();
        View popup = openSettings(activity);
        assertEquals(View.GONE, popup.findViewById(R.id.layout_xfdown).getVisibility());
        assertTrue(checked(popup, R.id.rb_xfonline));
        assertEquals(3, PreferencesUtils.getInt(activity, ApkXFInstaller.PlayModeKey));
    }

    @Test
    public void installedSpeechServiceGoesOfflineAndOpensItsSettings() {
        PackageInfo speechService = new PackageInfo();
        speechService.packageName = "com.iflytek.speechcloud";
        // Installing a package under this name makes offline mode 1 the checked, clickable choice,
        // and its button then opens that package.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(speechService);
        NewGuidMapActivity_SdkMapNew activity = Helper.launchMap();
        View popup = openSettings(activity);
        assertTrue(checked(popup, R.id.rb_xfdown));
        assertTrue(popup.findViewById(R.id.rb_xfdown).isClickable());
        assertEquals(1, PreferencesUtils.getInt(activity, ApkXFInstaller.PlayModeKey));
        Button bt_xf = (Button) popup.findViewById(R.id.bt_xf);
        assertEquals(activity.getString(R.string.setxfspeaker), bt_xf.getText().toString());

        bt_xf.performClick();
        assertEquals("com.iflytek.speechcloud", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getPackage());
    }
}
