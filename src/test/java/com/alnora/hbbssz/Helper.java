/*
 * Static helpers for the Robolectric tests. They point the app's server_url setting at a
 * ContentServer and launch the map screen from a reset location and an empty download list. Others
 * feed GPS locations, run the main looper, and poll a condition with a bound. The rest write text,
 * PNG and zip files, creating parent folders first.
 */
package com.alnora.hbbssz;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.alnora.hbbssz.service.GlobalParam;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import contentserver.ContentServer;

/** shared by the tests: the app's settings, the content stand-in, the map screen */
public class Helper {

    public static SharedPreferences settings() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** serves folder through the content stand-in and points the app's server setting at it */
    public static ContentServer serve(File folder) throws IOException {
        ContentServer server = new ContentServer(folder);
        // commit() writes synchronously, so the URL is in place before the test launches anything.
        // A stopped server's URL stays in the setting.
        settings().edit().putString("server_url", server.getUrl()).commit();
        return server;
    }

    public static NewGuidMapActivity_SdkMapNew launchMap() {
        // Fine location is granted and the rough location reset to 0,0, so each launch starts from
        // the same known place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        GlobalParam.getInstance().setLocationRough(0, 0);
        // listDownloadData is static and outlives an activity, so it is cleared before each
        // launch.
        NewGuidMapActivity_SdkMapNew.listDownloadData.clear();
        return Robolectric.buildActivity(NewGuidMapActivity_SdkMapNew.class).setup().get();
    }

    public static void feedLocation(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // The location gets the current time; after simulateLocation, idle runs whatever the
        // update queued on the main looper.
        location.setTime(System.currentTimeMillis());
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).simulateLocation(location);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** runs the main looper until done holds, for at most ten seconds */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        // 500 rounds of idle plus a 20 ms sleep make the ten seconds. When done never holds, the
        // method returns without failing.
        for (int i = 0; i < 500 && !done.call(); i++) {
            idle();
            Thread.sleep(20);
        }
        // One last idle runs what was posted after done turned true.
        idle();
    }

    /** a zip of the entries, each file holding its name; names ending in / are folders */
    public static File zip(File file, String... entryNames) throws IOException {
        file.getParentFile().mkdirs();
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
        for (String entryName : entryNames) {
            out.putNextEntry(new ZipEntry(entryName));
            // Names ending in / get no bytes and mark folders; putNextEntry closes the previous
            // entry by itself.
            if (!entryName.endsWith("/")) {
                out.write(entryName.getBytes("UTF-8"));
            }
        }
        out.close();
        return file;
    }

    /** a 40x20 PNG */
    public static File writePicture(File file) throws IOException {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // For PNG the quality value of 100 is ignored.
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    public static File write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // Overwrites any existing file, writing the text as UTF-8.
        out.write(text.getBytes("UTF-8"));
        out.close();
        return file;
    }
}
