/*
 * Robolectric tests of the data download popup on the map screen. Before each test, a
 * ContentServer serves the content from a fresh temporary folder. The tests cover how package
 * sizes are shown, list order by distance, the single-tour edition, and the messages shown without
 * server or network. They follow a picked row through DownloadService to unzipped files and its
 * broadcasts, check that failed rows can be picked again, and test DataDownloadClass and
 * UnZipClass on their own. The popup, its content view and the service controller are kept in
 * fields and torn down in stop().
 */
package com.alnora.hbbssz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alnora.hbbssz.data.TourDataTool;
import com.alnora.hbbssz.downloadPack.UnZipClass;
import com.alnora.hbbssz.happytour.utils.DefinitionAdv;
import com.alnora.hbbssz.map.popupwindow.DataDownloadPopupWindow;
import com.alnora.hbbssz.total.datadownloader.DataDownloadClass;
import com.alnora.hbbssz.total.download.DownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import contentserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class DataDownloadTest {
    /**
     * Two cities with their scenes, written in single-quoted JSON that serveTwoCities turns into
     * double quotes. Sizes are in bytes: 3145728 is 3 × 1048576 and shows as 3M, 1536 is 1.5 ×
     * 1024 and shows as 1.5K, and 700 shows as 700B. Silent has audiosize 0, and the list test
     * expects only five rows.
     */
    private static final String PACKAGES = "[{'id':1,'type':0,'name':'Hangzhou','audiosize':3145728,'lat':30.27,'lng':120.15,'sub':["
            + "{'id':11,'type':2,'name':'West Lake','audiosize':2097152},{'id':12,'type':2,'name':'Lingyin','audiosize':1536},"
            + "{'id':13,'type':2,'name':'Silent','audiosize':0}]},"
            + "{'id':2,'type':0,'name':'Suzhou','audiosize':1572864,'lat':31.30,'lng':120.59,'sub':[{'id':21,'type':2,'name':'Garden','audiosize':700}]}]";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File served;
    private ContentServer server;
    /**
     * Set only by download(); stop() destroys it only when a test started a service.
     */
    private ServiceController<DownloadService> service;
    private DataDownloadPopupWindow window;
    private View popup;

    @Before
    public void serveTwoCities() throws Exception {
        served = folder.newFolder();
        Helper.write(new File(served, "audiodowninfo.json"), PACKAGES.replace('\'', '"'));
        // Data files are named type_id, so 2_11 is scene 11 of type 2. Nothing is written for
        // scene 12, which is why its download reports no file.
        Helper.write(new File(served, "data/2_11.json"), "{\"id\":11,\"type\":2,\"name\":\"West Lake\",\"lat\":30.24,\"lng\":120.14}");
        Helper.write(new File(served, "data/2_21.json"), "{\"id\":21,\"type\":2,\"name\":\"Garden\",\"lat\":31.32,\"lng\":120.62}");
        // A real zip with a top folder, a subfolder and a file, so the download test can find both
        // a directory and a file under the tour's audio path.
        Helper.zip(new File(served, "audio/2_11.zip"), "wuhou311/", "wuhou311/gallery/", "wuhou311/intro.mp3");
        // Plain text under a .zip name, so scene 21 downloads but cannot be unpacked.
        Helper.write(new File(served, "audio/2_21.zip"), "not a zip");
        // Helper.serve also writes this server's URL under server_url in the app's settings.
        server = Helper.serve(served);
    }

    @After
    public void stop() {
        server.stop();
        // service and window stay null in tests that never start a download or never open the
        // popup.
        if (service != null) {
            service.destroy();
        }
        if (window != null) {
            window.clean();
        }
    }

    private RecyclerView openDownloads() throws Exception {
        NewGuidMapActivity_SdkMapNew activity = Helper.launchMap();
        return openDownloads(activity);
    }

    private RecyclerView openDownloads(NewGuidMapActivity_SdkMapNew activity) throws Exception {
        activity.findViewById(R.id.iv_data_download).performClick();
        // Clicking the download button opens a popup, and the latest popup the application shadow
        // recorded is taken as the download window.
        window = (DataDownloadPopupWindow) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup = window.getContentView();
        // The list counts as loaded once the progress bar is GONE; waitFor keeps running the main
        // looper while loading goes on.
        Helper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return popup.findViewById(R.id.progressBar).getVisibility() == View.GONE;
            }
        });
        return (RecyclerView) popup.findViewById(R.id.recyclerView);
    }

    private static View row(RecyclerView recyclerView, int position) {
        // This returns null for a position that is not laid out, and itemView would then throw.
        // The h2000dp screen height gives the rows room.
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** picks the rows, confirms the mobile network warning and does the host's part of starting the service */
    private void download(RecyclerView recyclerView, int... positions) {
        // Each click goes to the checkbox's parent row rather than to the checkbox itself.
        for (int position : positions) {
            ((View) row(recyclerView, position).findViewById(R.id.checkBox).getParent()).performClick();
        }
        assertEquals(View.VISIBLE, popup.findViewById(R.id.btn_download).getVisibility());
        popup.findViewById(R.id.btn_download).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idle lets the click handlers finish, so the service start is recorded before it is read
        // back.
        Helper.idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Robolectric only records startService, so the service is built from that recorded
        // intent. startCommand passes flags 0 and start id 1.
        service = Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
    }

    /** until the service's queue is empty */
    private static void waitUntilDownloaded() throws Exception {
        Helper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Sums the statuses of scenes 11, 12 and 21 and stops at -3. waitFor gives up
                // after 500 rounds without failing, so a timeout shows up only in the assertions
                // that follow.
                return DownloadService.isThisItemDownload(11, 2) + DownloadService.isThisItemDownload(12, 2)
                        + DownloadService.isThisItemDownload(21, 2) == -3;
            }
        });
    }

    @Test
    public void pickedSceneDownloadsAndUnzips() throws Exception {
        final List<String> broadcasts = new ArrayList<>();
        // The receiver is registered before the popup opens, so no broadcast is lost. Each one is
        // kept as its action plus the downloadType extra, which is 0 when absent.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction() + " " + intent.getIntExtra("downloadType", 0));
            }
        }, filter("DOWNLOAD_ACTION_PROGRESS", "DOWNLOAD_ACTION_UNZIP", "DOWNLOAD_ACTION_SUCCESS"));
        RecyclerView recyclerView = openDownloads();
        assertEquals(5, recyclerView.getAdapter().getItemCount());
        assertEquals("Hangzhou", text(row(recyclerView, 0), R.id.tv_title));
        assertEquals("City voice package(3M)", text(row(recyclerView, 0), R.id.tv_name));
        assertEquals("West Lake(2M)", text(row(recyclerView, 1), R.id.tv_name));
        assertEquals("Lingyin(1.5K)", text(row(recyclerView, 2), R.id.tv_name));
        assertEquals("Suzhou", text(row(recyclerView, 3), R.id.tv_title));
        assertEquals("Garden(700B)", text(row(recyclerView, 4), R.id.tv_name));

        // Row 1 is West Lake, scene 11, whose data file and zip are both served.
        download(recyclerView, 1);
        waitUntilDownloaded();
        assertEquals("Downloaded", text(row(recyclerView, 1), R.id.tv_status));
        assertEquals(View.GONE, row(recyclerView, 1).findViewById(R.id.checkBox).getVisibility());
        // Entries land with their folder under the tour's audio path, and nothing is unpacked
        // relative to the working directory.
        assertTrue(new File(DefinitionAdv.getTourAudioPath(2, 11), "wuhou311/intro.mp3").exists());
        assertTrue(new File(DefinitionAdv.getTourAudioPath(2, 11), "wuhou311/gallery").isDirectory());
        assertFalse(new File("wuhou311").exists());
        assertTrue(new File(DefinitionAdv.getTourDataPath(2, 11)).exists());
        // downloadType 1 appears once, before the three broadcasts with type 2; the list keeps the
        // order in which the broadcasts arrived.
        assertEquals("[DOWNLOAD_ACTION_PROGRESS 1, DOWNLOAD_ACTION_PROGRESS 2, DOWNLOAD_ACTION_UNZIP 2, DOWNLOAD_ACTION_SUCCESS 2]",
                broadcasts.toString());
    }

    private static IntentFilter filter(String... actions) {
        IntentFilter intentFilter = new IntentFilter();
        for (String action : actions) {
            intentFilter.addAction(action);
        }
        return intentFilter;
    }

    @Test
    public void nearestCityComesFirstInChina() throws Exception {
        NewGuidMapActivity_SdkMapNew activity = Helper.launchMap();
        // The location is fed before the popup opens. 31.31,120.60 is about 0.01 degrees from
        // Suzhou (31.30,120.59) but over 1 degree of latitude from Hangzhou (30.27,120.15), so
        // Suzhou and its Garden row come first.
        Helper.feedLocation(31.31, 120.60);
        RecyclerView recyclerView = openDownloads(activity);
        assertEquals("Suzhou", text(row(recyclerView, 0), R.id.tv_title));
        assertEquals("Garden(700B)", text(row(recyclerView, 1), R.id.tv_name));
        assertEquals("Hangzhou", text(row(recyclerView, 2), R.id.tv_title));
    }

    @Test
    public void singleTourEditionListsOnlyItsTour() throws Exception {
        // A local data file for scene 12 plus the settings app_type 1 and main tour 2/12 make the
        // list show only that scene.
        Helper.write(new File(DefinitionAdv.getTourDataPath(2, 12)), "{\"id\":12,\"type\":2,\"name\":\"Lingyin\",\"lat\":30.24,\"lng\":120.1}");
        Helper.settings().edit().putInt("app_type", 1).putInt("main_tour_type", 2).putInt("main_tour_id", 12).commit();
        RecyclerView recyclerView = openDownloads();
        assertEquals(1, recyclerView.getAdapter().getItemCount());
        assertEquals("Lingyin(1.5K)", text(row(recyclerView, 0), R.id.tv_name));
    }

    @Test
    public void serverDownOrNoNetworkIsTold() throws Exception {
        // The server is stopped before launch while the default network stays active, so the popup
        // shows the no-data text.
        server.stop();
        NewGuidMapActivity_SdkMapNew activity = Helper.launchMap();
        openDownloads(activity);
        assertEquals("No data available", text(popup, R.id.no_network));

        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The first popup is dismissed before the same activity opens a second one, so the latest
        // popup is the new one.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        openDownloads(activity);
        assertEquals("No network", text(popup, R.id.no_network));
    }

    @Test
    public void missingPackageOrBrokenZipPausesAndCanBePickedAgain() throws Exception {
        RecyclerView recyclerView = openDownloads();
        // Rows 2 and 4 are Lingyin (scene 12, nothing served) and Garden (scene 21, served text
        // that is not a zip).
        download(recyclerView, 2, 4);
        waitUntilDownloaded();
        // Both failed rows keep a visible checkbox, and the click below shows that picking one
        // again brings back the download button.
        assertEquals(View.VISIBLE, row(recyclerView, 2).findViewById(R.id.checkBox).getVisibility());
        assertEquals(View.VISIBLE, row(recyclerView, 4).findViewById(R.id.checkBox).getVisibility());
        assertFalse(TourDataTool.isAudioDataComplete(21, 2));

        ((View) row(recyclerView, 2).findViewById(R.id.checkBox).getParent()).performClick();
        assertEquals(View.VISIBLE, popup.findViewById(R.id.btn_download).getVisibility());
    }

    @Test
    public void dataDownloadClassTellsOkNoFileAndError() {
        DataDownloadClass dataDownloadClass = new DataDownloadClass();
        // Scene 11 has a served data file, so the result is DOWNLOAD_OK and the file is saved to
        // the tour data path.
        assertEquals(DataDownloadClass.DOWNLOAD_OK, dataDownloadClass.DownloadData(11, 2));
        assertTrue(new File(DefinitionAdv.getTourDataPath(2, 11)).exists());
        assertEquals(DataDownloadClass.DOWNLOAD_NOFILE, dataDownloadClass.DownloadData(12, 2));
        server.stop();
        // Scene 21 is served, but the server is stopped first, so the result is an error rather
        // than no file.
        assertEquals(DataDownloadClass.DOWNLOAD_ERROR, dataDownloadClass.DownloadData(21, 2));
    }

    @Test
    public void unZipRefusesAnEntryOutsideItsFolder() throws Exception {
        // An entry named ../evil.txt would resolve to the folder root, one level above target.
        File zip = Helper.zip(new File(folder.getRoot(), "evil.zip"), "../evil.txt");
        File target = new File(folder.getRoot(), "target");
        assertEquals(UnZipClass.UNZIP_STATUS_FAIL, new UnZipClass(zip, target.getPath(), false, null).unZip());
        // Checks that the entry was not written beside target even though unZip ran.
        assertFalse(new File(folder.getRoot(), "evil.txt").exists());
    }
}
