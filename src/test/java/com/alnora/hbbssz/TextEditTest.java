/*
 * Launches the text edit activity with an "edittitle" extra and checks the style toggles, the
 * colour palette, the result extras on save, and what happens on back with and without text.
 */
package com.alnora.hbbssz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TextEditTest {

    /**
     * The title extra becomes the toolbar title; a null title gives the default "Edit text".
     */
    private static TextEditActivity launch(String title) {
        Intent intent = new Intent().putExtra("edittitle", title);
        return Robolectric.buildActivity(TextEditActivity.class, intent).setup().get();
    }

    @Test
    public void savesTheTextWithItsStyle() {
        TextEditActivity activity = launch("Lake note");
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        assertEquals("Lake note", toolbar.getTitle().toString());
        EditText editText = (EditText) activity.findViewById(R.id.editText);
        // The surrounding spaces let the save check show that the returned text is trimmed.
        editText.setText("  By the lake  ");
        activity.findViewById(R.id.ll_text_bold).performClick();
        activity.findViewById(R.id.ll_text_large).performClick();
        // The pressed-state backgrounds confirm that both the bold and the large toggles are on.
        assertEquals(R.drawable.text_bold_press, shadowOf(activity.findViewById(R.id.view_text_bold).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.text_large_press, shadowOf(activity.findViewById(R.id.view_text_large).getBackground()).getCreatedFromResId());
        // The large toggle sets the editor to text_size_big in pixels, and the same int comes back
        // as the "textSize" extra.
        int big = activity.getResources().getDimensionPixelSize(R.dimen.text_size_big);
        assertEquals(big, editText.getTextSize(), 0.01);

        View ll_color = activity.findViewById(R.id.ll_color);
        activity.findViewById(R.id.ll_text_color).performClick();
        Helper.idle();
        assertEquals(View.VISIBLE, ll_color.getVisibility());
        RecyclerView colors = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // Seven colours are offered; the one at index 2 is #f33b01, and picking it also hides the
        // palette.
        assertEquals(7, colors.getAdapter().getItemCount());
        colors.getChildAt(2).performClick();
        assertEquals(Color.parseColor("#f33b01"), editText.getCurrentTextColor());
        assertEquals(View.GONE, ll_color.getVisibility());

        Menu menu = toolbar.getMenu();
        // The first toolbar item saves: the activity finishes with RESULT_OK and the text and its
        // style as extras.
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("By the lake", result.getStringExtra("text"));
        assertEquals("#f33b01", result.getStringExtra("textColor"));
        assertEquals(big, result.getIntExtra("textSize", 0));
        assertTrue(result.getBooleanExtra("textBold", false));
        // The default passed is true, so this passes only if the extra was written as false;
        // centre alignment was never toggled.
        assertFalse(result.getBooleanExtra("textCenterAlignment", true));
    }

    @Test
    public void backWithTextAsksBeforeGivingUp() {
        TextEditActivity activity = launch(null);
        ((EditText) activity.findViewById(R.id.editText)).setText("draft");
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Helper.idle();
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // The dialog from the first back press is clicked again, so the second press shows that
        // same dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Helper.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backWithoutTextFinishes() {
        TextEditActivity activity = launch(null);
        assertEquals("Edit text", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
