/*
 * Boots the map screen under Robolectric with a served content folder and a preset main tour. It
 * then feeds one position, waits for the spot strip to fill and prints the visible view tree to
 * standard output.
 */
package com.alnora.hbbssz;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.Callable;

import contentserver.ContentServer;

/**
 * Starts the app under Robolectric, its host here: serves example/content through the content
 * stand-in, sets the main tour, launches the map screen, feeds one location and prints what it shows.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ContentServer server = Helper.serve(new File("example/content"));
        // Written with commit before launch because the map screen's onCreate reads main_tour_id
        // and main_tour_type only once, to request the tour.
        Helper.settings().edit().putInt("main_tour_type", 2).putInt("main_tour_id", 11).commit();
        final NewGuidMapActivity_SdkMapNew activity = Helper.launchMap();
        Helper.feedLocation(30.2590, 120.1480);
        // Polls until the spot RecyclerView has bound at least one child, which happens only after
        // the tour loads and a scene's spots reach the adapter.
        Helper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((RecyclerView) activity.findViewById(R.id.rv_hot_spot)).getChildCount() > 0;
            }
        });
        System.out.println("== map screen (server " + server.getUrl() + ")");
        print(activity.findViewById(android.R.id.content), "");
        server.stop();
    }

    /**
     * Walks the tree depth-first, adding two spaces of indent per level. A TextView prints as "id:
     * text", with an empty id when it has none; other views print only when they carry an id.
     */
    private static void print(View view, String indent) {
        String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        if (view instanceof TextView) {
            System.out.println(indent + id + ": " + ((TextView) view).getText());
        } else if (!id.isEmpty()) {
            System.out.println(indent + id);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
