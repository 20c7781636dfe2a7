/*
 * Drives the map activity under Robolectric against tour files each test writes to disk. It checks
 * the distance-sorted spot list popup, walk-mode filtering, reading tour data of each type, and
 * the hot spot strip. Each test writes JSON at the paths DefinitionAdv gives, launches through
 * Helper, optionally feeds a location, then reads the views the activity builds. A local content
 * server serves a fresh temporary folder for the length of each test, and the last test places a
 * picture there to be downloaded. Loading runs off the main thread, so the helpers poll for a
 * finished state before asserting.
 */
package com.alnora.hbbssz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alnora.hbbssz.data.CityObject;
import com.alnora.hbbssz.data.CountryObject;
import com.alnora.hbbssz.data.DataLoad;
import com.alnora.hbbssz.data.HotSpot;
import com.alnora.hbbssz.data.SceneObject;
import com.alnora.hbbssz.happytour.utils.DefinitionAdv;
import com.alnora.hbbssz.image.ImageDownLoader;
import com.alnora.hbbssz.service.GlobalParam;
import com.alnora.hbbssz.total.imagedownloader.ImageDownloaderClass;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.concurrent.Callable;

import contentserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MapSpotsTest {
    /**
     * Spot 0 sits exactly on this point, and most tests feed it as the location; the scene's own
     * centre at 35,120 is far away.
     */
    private static final double LAT = 30.0;
    private static final double LNG = 120.0;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Empty unless a test writes into it; the server answers requests with files found under this
     * folder.
     */
    private File served;
    private ContentServer server;

    @Before
    public void serveNothing() throws Exception {
        served = folder.newFolder();
        server = Helper.serve(served);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** scene 50, far away, with 25 spots 0.004 degrees (about 445 m) apart, written in reverse order */
    private static void writeScene() throws Exception {
        // Spot i gets id 100+i, name "Spot i" and latitude LAT+i*0.004, so Spot 3 is id 103 at
        // 30.012; the list tests still expect Spot 0 first because rows are sorted by distance.
        StringBuilder spots = new StringBuilder();
        for (int i = 24; i >= 0; i--) {
            // The comma goes after every entry but the last (i>0), keeping the sub array valid
            // JSON.
            spots.append(String.format("{\"id\":%d,\"type\":3,\"name\":\"Spot %d\",\"lat\":%s,\"lng\":%s,\"radius\":100}%s",
                    100 + i, i, LAT + i * 0.004, LNG, i > 0 ? "," : ""));
        }
        Helper.write(new File(DefinitionAdv.getTourDataPath(2, 50)), "{\"id\":50,\"type\":2,\"name\":\"Lake\",\"lat\":35,\"lng\":120,\"sub\":["
                + spots + "]}");
    }

    /**
     * Clicks the list icon, takes the popup the application last showed, and returns its list only
     * once the progress bar is GONE, meaning loading has finished.
     */
    private static RecyclerView openSpotList(NewGuidMapActivity_SdkMapNew activity) throws Exception {
        activity.findViewById(R.id.iv_spot_list).performClick();
        PopupWindow popupWindow = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        final View progressBar = popupWindow.getContentView().findViewById(R.id.progressBar);
        Helper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return progressBar.getVisibility() == View.GONE;
            }
        });
        return (RecyclerView) popupWindow.getContentView().findViewById(R.id.recyclerView);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Polls the header until it shows the given tour name, then asserts it.
     */
    private static void waitForTourName(final NewGuidMapActivity_SdkMapNew activity, final String name) throws Exception {
        Helper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return name.equals(text(activity.getWindow().getDecorView(), R.id.tv_tour_name));
            }
        });
        assertEquals(name, text(activity.getWindow().getDecorView(), R.id.tv_tour_name));
    }

    @Test
    public void spotListShowsTheTwentyNearestOpensOneAndReloads() throws Exception {
        writeScene();
        NewGuidMapActivity_SdkMapNew activity = Helper.launchMap();
        Helper.feedLocation(LAT, LNG);
        RecyclerView recyclerView = openSpotList(activity);
        assertEquals(20, recyclerView.getAdapter().getItemCount());
        assertEquals(20, recyclerView.getChildCount());
        for (int i = 0; i < 20; i++) {
            assertEquals("Spot " + i, text(recyclerView.getChildAt(i), R.id.tv_spot_tile));
        }
        assertEquals("Distance:0m", text(recyclerView.getChildAt(0), R.id.spot_distance));
        assertEquals("Distance:443m", text(recyclerView.getChildAt(1), R.id.spot_distance));
        assertEquals("Distance:8.4km", text(recyclerView.getChildAt(19), R.id.spot_distance));

        // Tapping a row makes that spot the current tour, which the header then names.
        recyclerView.getChildAt(0).findViewById(R.id.ll_main).performClick();
        waitForTourName(activity, "Spot 0");

        // reopened far away: the rows stay until the reload is handed over on the main thread
        GlobalParam.getInstance().setLocationRough(39.9, 116.4);
        PausedExecutorService background = new PausedExecutorService();
        // AsyncTask work now queues on this paused executor, so the test decides when the reload's
        // background part runs.
        ShadowPausedAsyncTask.overrideExecutor(background);
        activity.findViewById(R.id.iv_spot_list).performClick();
        // Runs the reload's background work now, while its result still waits for the main looper.
        background.runAll();
        // The same RecyclerView reference sees the reload, so the popup's content is reused across
        // openings.
        assertEquals(20, recyclerView.getAdapter().getItemCount());
        Helper.idle();
        // Nothing lies within reach of 39.9,116.4, so the handed-over result is empty.
        assertEquals(0, recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void noSpotWithoutLocationOrWithNothingNear() throws Exception {
        writeScene();
        NewGuidMapActivity_SdkMapNew activity = Helper.launchMap();
        RecyclerView recyclerView = openSpotList(activity);
        // no_spot is a sibling of the list, found through the list's parent.
        View noSpot = ((View) recyclerView.getParent()).findViewById(R.id.no_spot);
        assertEquals(View.VISIBLE, noSpot.getVisibility());
        assertEquals("No spots within 10 km", ((TextView) noSpot).getText().toString());

        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        Helper.feedLocation(39.9, 116.4);
        assertEquals(0, openSpotList(activity).getAdapter().getItemCount());
        // This view comes from the first opening, which again shows that the popup content is
        // reused.
        assertEquals(View.VISIBLE, noSpot.getVisibility());
    }

    @Test
    public void walkModeListsTheMainTourOrItsFence() throws Exception {
        writeScene();
        Helper.write(new File(DefinitionAdv.getTourDataPath(2, 60)), "{\"id\":60,\"type\":2,\"name\":\"Other\",\"lat\":35,\"lng\":120,"
                + "\"sub\":[{\"id\":200,\"type\":3,\"name\":\"Other spot\",\"lat\":30.001,\"lng\":120}]}");
        // commit writes synchronously, so the activity sees these values at launch.
        Helper.settings().edit().putInt("main_tour_type", 2).putInt("main_tour_id", 50).putBoolean("walk_mode", true).commit();
        NewGuidMapActivity_SdkMapNew activity = Helper.launchMap();
        Helper.feedLocation(LAT + 0.0001, LNG);
        RecyclerView recyclerView = openSpotList(activity);
        assertEquals(20, recyclerView.getAdapter().getItemCount());
        assertEquals("Spot 0", text(recyclerView.getChildAt(0), R.id.tv_spot_tile));
        assertEquals("Spot 1", text(recyclerView.getChildAt(1), R.id.tv_spot_tile));

        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        // Changed after launch; the next opening reflects it, so the setting is read each time the
        // list opens.
        Helper.settings().edit().putInt("app_type", 2).commit();
        recyclerView = openSpotList(activity);
        assertEquals(1, recyclerView.getAdapter().getItemCount());
        assertEquals("Spot 0", text(recyclerView.getChildAt(0), R.id.tv_spot_tile));

        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        Helper.settings().edit().putBoolean("walk_mode", false).commit();
        recyclerView = openSpotList(activity);
        assertEquals("Other spot", text(recyclerView.getChildAt(1), R.id.tv_spot_tile));
    }

    @Test
    public void dataLoadReadsEachTypeAndNothingWhenAbsent() throws Exception {
        writeScene();
        Helper.write(new File(DefinitionAdv.getTourDataPath(0, 1)), "{\"id\":1,\"type\":0,\"name\":\"City\",\"lat\":30,\"lng\":120,"
                + "\"sub\":[{\"id\":50,\"type\":2,\"name\":\"Lake\",\"lat\":35,\"lng\":120}]}");
        Helper.write(new File(DefinitionAdv.getTourDataPath(1, 2)), "{\"id\":2,\"type\":1,\"name\":\"Country\",\"lat\":35,\"lng\":105}");
        Helper.write(new File(DefinitionAdv.getTourDataPath(3, 7)), "{\"id\":7,\"type\":3,\"name\":\"Alone\",\"lat\":30,\"lng\":120}");

        CityObject city = DataLoad.loadCityObject(1);
        assertEquals("City", city.getTourName());
        // A type 2 entry in a city's sub list is built as a SceneObject.
        assertTrue(city.sub.get(0) instanceof SceneObject);
        CountryObject country = DataLoad.loadCountryObject(2);
        assertEquals(1, country.getTourType());
        SceneObject scene = DataLoad.loadSceneObject(50);
        assertEquals(25, scene.sub.size());
        assertEquals("Alone", DataLoad.loadSpotPlace(7).getTourName());
        HotSpot inScene = DataLoad.loadSpotPlace(103);
        assertEquals("Spot 3", inScene.getTourName());
        assertEquals(100, inScene.radius);
        assertNull(DataLoad.loadSceneObject(51));
        assertNull(DataLoad.loadSpotPlace(999));
    }

    @Test
    public void tappingAHotSpotShowsThatSpot() throws Exception {
        writeScene();
        Helper.settings().edit().putInt("main_tour_type", 2).putInt("main_tour_id", 50).commit();
        NewGuidMapActivity_SdkMapNew activity = Helper.launchMap();
        waitForTourName(activity, "Lake");
        RecyclerView hotSpots = (RecyclerView) activity.findViewById(R.id.rv_hot_spot);
        assertEquals(25, hotSpots.getAdapter().getItemCount());
        assertEquals("Spot 24", text(hotSpots.getChildAt(0), R.id.textView));

        hotSpots.getChildAt(1).performClick();
        waitForTourName(activity, "Spot 23");
        assertEquals(25, hotSpots.getAdapter().getItemCount());
    }

    /** a row starts Late's picture download, is rebound to Kept, then Late's picture arrives */
    @Test
    public void aRecycledHotSpotRowKeepsItsOwnPicture() throws Exception {
        Helper.write(new File(DefinitionAdv.getTourDataPath(2, 50)), "{\"id\":50,\"type\":2,\"name\":\"Lake\",\"lat\":35,\"lng\":120,\"sub\":["
                + "{\"id\":101,\"type\":3,\"name\":\"Late\",\"lat\":30,\"lng\":120,\"thumb\":\"late\"},"
                + "{\"id\":102,\"type\":3,\"name\":\"Kept\",\"lat\":30,\"lng\":120,\"thumb\":\"kept\"}]}");
        // Kept's picture is already at its local save path, so it is shown from disk; Late's
        // picture exists only on the server.
        String kept = Helper.writePicture(new File(DefinitionAdv.getImageSavePath("kept", ImageDownloaderClass.mid))).getPath();
        Helper.settings().edit().putInt("main_tour_type", 2).putInt("main_tour_id", 50).commit();
        NewGuidMapActivity_SdkMapNew activity = Helper.launchMap();
        waitForTourName(activity, "Lake");
        RecyclerView hotSpots = (RecyclerView) activity.findViewById(R.id.rv_hot_spot);
        RecyclerView.ViewHolder row = hotSpots.findViewHolderForAdapterPosition(0);

        // Served under image/late_ plus the size suffix, for Late's download to fetch.
        Helper.writePicture(new File(served, "image/late_" + ImageDownloaderClass.mid));
        // Binding Late starts its download, then the same holder is rebound to Kept before that
        // download ends.
        hotSpots.getAdapter().onBindViewHolder(row, 0);
        hotSpots.getAdapter().onBindViewHolder(row, 1);
        final File late = new File(DefinitionAdv.getImageSavePath("late", ImageDownloaderClass.mid));
        // Waits until Late's picture has been saved and main-thread work is pending.
        Helper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return late.exists() && !shadowOf(Looper.getMainLooper()).isIdle();
            }
        });
        ImageView picture = (ImageView) row.itemView.findViewById(R.id.roundedImageView);
        // The row must still show Kept's cached bitmap itself, not Late's late arrival.
        assertSame(ImageDownLoader.getInstance().showCacheBitmap(kept), ((BitmapDrawable) picture.getDrawable()).getBitmap());
    }
}
