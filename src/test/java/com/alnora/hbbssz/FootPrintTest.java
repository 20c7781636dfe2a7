/*
 * Robolectric tests of ShowFootPrint_SdkMap, each launched under the line key line1 with three
 * fixed actions plus any extra ones. They check how each kind of row is drawn, adding an empty or
 * a real note through the dialog, and editing a note via TextEditActivity. They also cover
 * deleting a row, play and pause on the shared RingPlayer, and recovery after an audio file fails
 * to open. The last two check the map and to-top rows and the photo fetched for a shared trace.
 * Each test builds its own controller, which close() destroys.
 */
package com.alnora.hbbssz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alnora.hbbssz.happytour.utils.DefinitionAdv;
import com.alnora.hbbssz.happytour.utils.RingPlayer;
import com.alnora.hbbssz.trace.TraceAction;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import contentserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class FootPrintTest {
    /**
     * Passed as lineMd5, so every action's photo and audio path is built under this line's foot
     * folder.
     */
    private static final String LINE = "line1";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ActivityController<ShowFootPrint_SdkMap> controller;
    private ShowFootPrint_SdkMap activity;
    private ListView listView;

    /**
     * Only type, timestamp and note are set. recordTimeStamp stays 0, so the audio path falls back
     * to the timestamp.
     */
    private static TraceAction action(int type, long timeStamp, String note) {
        TraceAction traceAction = new TraceAction();
        traceAction.setType(type);
        traceAction.setTimeStamp(timeStamp);
        traceAction.setActionNote(note);
        return traceAction;
    }

    /** a trace of a photo, an audio and a note, then more */
    private void launch(boolean isCoord, boolean dataType, TraceAction... more) {
        ArrayList<TraceAction> trace = new ArrayList<>();
        trace.add(action(0, 1000, "Photo"));
        trace.add(action(1, 2000, "Voice"));
        trace.add(action(2, 3000, "Note"));
        trace.addAll(Arrays.asList(more));
        // The audio action at 2000 gets a 65000 ms duration, which the row shows as 01:05 (65 s is
        // 1 min 5 s).
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(trace.get(1).getActionAudioPath(LINE)), new ShadowMediaPlayer.MediaInfo(65000, 0));
        Intent intent = new Intent().putExtra("lineMd5", LINE).putExtra("isCoord", isCoord)
                .putExtra("dataType", dataType).putExtra("trace", trace);
        // setup() takes the activity through create, start and resume, so the list holds its rows
        // before any test looks.
        controller = Robolectric.buildActivity(ShowFootPrint_SdkMap.class, intent).setup();
        activity = controller.get();
        listView = (ListView) activity.findViewById(R.id.listView);
    }

    @After
    public void close() {
        controller.destroy();
    }

    private View row(int position) {
        Helper.idle();
        // getChildAt counts visible children, so positions match adapter positions only while the
        // list is scrolled to the top.
        return listView.getChildAt(position);
    }

    private void click(int position, int id) {
        row(position).findViewById(id).performClick();
        Helper.idle();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private Dialog addNote(String note) {
        // Two clicks on row 3, the one after the three actions, bring up the note dialog that is
        // read back below.
        click(3, R.id.img_add_foot);
        click(3, R.id.img_add_note);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ev_desc)).setText(note);
        dialog.findViewById(R.id.ok).performClick();
        Helper.idle();
        return dialog;
    }

    @Test
    public void listShowsTheTraceAndAddsANote() throws Exception {
        // The photo for the action at 1000 is written before launch, so its icon row has an image
        // to show.
        Helper.writePicture(new File(DefinitionAdv.getFootfolder(LINE) + "1000.jpg"));
        launch(false, false);
        assertEquals(4, listView.getAdapter().getCount());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.img_icon).getVisibility());
        assertEquals(DefinitionAdv.getScreenWidth() / 2, row(0).findViewById(R.id.img_icon).getLayoutParams().height);
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.layout_audio).getVisibility());
        assertEquals("01:05", text(row(1), R.id.tv_audio_info));
        assertEquals("Note", text(row(2), R.id.tv_note));
        assertEquals(View.GONE, row(2).findViewById(R.id.layout_audio).getVisibility());

        Dialog dialog = addNote("Sunset");
        assertFalse(dialog.isShowing());
        // There is one more row, and the new note is item 3, just before the row that held the add
        // buttons.
        assertEquals(5, listView.getAdapter().getCount());
        TraceAction added = (TraceAction) listView.getAdapter().getItem(3);
        assertEquals(2, added.getType());
        assertEquals("Sunset", text(row(3), R.id.tv_note));
    }

    @Test
    public void emptyNoteAddsNothing() {
        launch(false, false);
        // Whitespace only: the dialog still closes, but the count stays at four.
        assertFalse(addNote("  ").isShowing());
        assertEquals(4, listView.getAdapter().getCount());
    }

    @Test
    public void modifyTakesTheEditedText() {
        launch(false, false);
        click(2, R.id.tv_note);
        // Clicking the note starts TextEditActivity for a result, with the current note as
        // edittitle. A RESULT_OK reply carrying text replaces the note.
        Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(TextEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("Note", edit.getStringExtra("edittitle"));
        shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("text", "Better note"));
        assertEquals("Better note", text(row(2), R.id.tv_note));
    }

    @Test
    public void deleteRemovesTheRow() {
        launch(false, false);
        // Deleting the audio row moves the note up from row 2 to row 1.
        click(1, R.id.img_delete);
        assertEquals(3, listView.getAdapter().getCount());
        assertEquals("Note", text(row(1), R.id.tv_note));
    }

    @Test
    public void playThenPause() {
        launch(false, false);
        click(1, R.id.img_audio);
        // RingPlayer is shared by the app; its state is 1 after play and 0 after a second click on
        // the same row.
        assertEquals(1, RingPlayer.getShareRingPlayer().state());
        assertEquals(R.drawable.re_pause, shadowOf(((ImageView) row(1).findViewById(R.id.img_audio)).getDrawable()).getCreatedFromResId());
        click(1, R.id.img_audio);
        assertEquals(0, RingPlayer.getShareRingPlayer().state());
        assertEquals(R.drawable.re_play, shadowOf(((ImageView) row(1).findViewById(R.id.img_audio)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void anAudioPlaysAgainAfterAnotherFailsToOpen() {
        TraceAction missing = action(1, 4000, "Lost");
        // Opening this fourth action's audio throws, and as a type 1 action it sits at row 3.
        ShadowMediaPlayer.addException(DataSource.toDataSource(missing.getActionAudioPath(LINE)), new IOException("no such file"));
        launch(false, false, missing);
        click(1, R.id.img_audio);
        click(3, R.id.img_audio);
        // After the failed open the shared player is back at state 0, and row 1 can still start
        // playing again.
        assertEquals(0, RingPlayer.getShareRingPlayer().state());
        click(1, R.id.img_audio);
        assertEquals(1, RingPlayer.getShareRingPlayer().state());
        assertEquals(R.drawable.re_pause, shadowOf(((ImageView) row(1).findViewById(R.id.img_audio)).getDrawable()).getCreatedFromResId());
    }

    @Test
    @Config(qualifiers = "h200dp")
    public void mapRowOpensTheMapAndToTopScrollsUp() {
        // The short h200dp screen makes the five-row list scroll. isCoord true adds a row whose
        // icon at position 0 opens the map.
        launch(true, false);
        assertEquals(5, listView.getAdapter().getCount());
        listView.setSelection(4);
        Helper.idle();
        assertTrue(listView.getFirstVisiblePosition() > 0);
        // The last visible child holds the to-top control.
        click(listView.getChildCount() - 1, R.id.ll_totop);
        assertEquals(0, listView.getFirstVisiblePosition());
        click(0, R.id.img_icon);
        assertEquals(NewGuidMapActivity_SdkMapNew.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sharedTraceFetchesAMissingPhoto() throws Exception {
        File served = folder.newFolder();
        Helper.writePicture(new File(served, "share/" + LINE + "/1000.jpg"));
        ContentServer server = Helper.serve(served);
        // With dataType true the photo at 1000 is absent locally, and share/line1/1000.jpg is
        // fetched from the server into the foot folder.
        launch(false, true);
        // On this trace, delete and modify are INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, row(0).findViewById(R.id.img_delete).getVisibility());
        assertEquals(View.INVISIBLE, row(0).findViewById(R.id.img_modify).getVisibility());
        final File photo = new File(DefinitionAdv.getFootfolder(LINE) + "1000.jpg");
        Helper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return photo.exists();
            }
        });
        // The server is stopped only after the file appeared, so the last check sees what was
        // fetched.
        server.stop();
        assertTrue(photo.exists());
    }
}
