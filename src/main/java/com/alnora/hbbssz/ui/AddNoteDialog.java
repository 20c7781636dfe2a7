/*
 * Builds a full-width dialog anchored to the bottom of the screen with a text box, and on OK turns
 * non-blank text into a type 2 TraceAction stamped with the current time, which goes to the
 * OnAddNote callback. The constructor sets up the window once through init. Each show clears the
 * text, opens the dialog and asks for the soft keyboard after a delay. OK and cancel both close
 * the dialog.
 */
package com.alnora.hbbssz.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.alnora.hbbssz.R;
import com.alnora.hbbssz.trace.DateUtil;
import com.alnora.hbbssz.trace.TraceAction;

import java.util.Timer;
import java.util.TimerTask;

/**
 * dialog for adding a note to the trace
 */
public class AddNoteDialog implements View.OnClickListener {

    private Dialog alertDialog;
    private Context context;
    private OnAddNote onAddNote;
    private EditText ev_desc;
    private Button cancel;
    private Button ok;
    private InputMethodManager imm;
    private Window localWindow;

    public AddNoteDialog(Context context, OnAddNote onAddNote) {
        this.context = context;
        alertDialog = new Dialog(context);
        this.onAddNote = onAddNote;
        init();
    }

    private void init() {
        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_note, null);
        this.cancel = (Button) inflate.findViewById(R.id.cancel);
        this.ok = (Button) inflate.findViewById(R.id.ok);
        ev_desc = (EditText) inflate.findViewById(R.id.ev_desc);
        alertDialog.setCanceledOnTouchOutside(true);
        // The dialog is shown and dismissed straight away, so it is not left visible during
        // construction, while the window setup below stays in place for later show calls.
        alertDialog.show();
        localWindow = alertDialog.getWindow();
        alertDialog.dismiss();
        localWindow.setContentView(inflate);
        localWindow.getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        localWindow.getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
        localWindow.setGravity(Gravity.BOTTOM);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the window take text input, so the soft keyboard can
        // appear for ev_desc.
        alertDialog.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        ok.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    public void show() {
        if (ev_desc != null) {
            // Removes text left over from the previous note, so each opening starts empty.
            ev_desc.setText(null);
        }
        alertDialog.show();
        // The keyboard request waits 300 ms, giving the dialog time to appear; it runs on the
        // Timer's own thread, and a new Timer is created on every show.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                imm = (InputMethodManager) ev_desc.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(ev_desc, 0);
            }
        }, 300);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok:
                // The input is trimmed, so text of only spaces adds no note but still closes the
                // dialog through the fall-through.
                String input = ev_desc.getText().toString().trim();
                if (!input.isEmpty()) {
                    if (onAddNote != null) {
                        long tmpTimer = DateUtil.getMillis();
                        TraceAction traceAction = new TraceAction();
                        traceAction.setType(2);
                        traceAction.setTimeStamp(tmpTimer);
                        traceAction.setActionNote(input);
                        onAddNote.onAddNote(traceAction);
                    }
                }
                // falls through: the dialog closes after adding a note
            case R.id.cancel:
                alertDialog.dismiss();
                break;
        }
    }

    /**
     * Receives the built TraceAction; if the listener passed in is null, OK only closes the
     * dialog.
     */
    public interface OnAddNote {
        void onAddNote(TraceAction traceAction);
    }
}
