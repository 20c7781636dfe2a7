/*
 * Footprint screen that lists one trace's actions taken from intent extras. Local broadcasts on
 * "WEB_INTERFACE_EVNET" carry a type, an event kind and a position; they add a note, edit one
 * through TextEditActivity, delete one or toggle its audio. Each change is made to the
 * traceActions list that is also passed to the adapter, and is followed by notifyDataSetChanged.
 * The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.alnora.hbbssz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;

import com.alnora.hbbssz.happytour.utils.RingPlayer;
import com.alnora.hbbssz.total.MyActivity;
import com.alnora.hbbssz.trace.TraceAction;
import com.alnora.hbbssz.ui.AddNoteDialog;
import com.alnora.hbbssz.ui.CustomFootLineAdapterBack;

import java.util.List;

/**
 * the footprint screen: the actions of one trace
 */
public class ShowFootPrint_SdkMap extends MyActivity implements CustomFootLineAdapterBack.TopButtonPressListener {
    private static final int REQUEST_EDIT_NOTE = 1;

    private ListView listView;
    private CustomFootLineAdapterBack adapter;
    private List<TraceAction> traceActions;
    private String lineMd5;
    private AddNoteDialog addNoteDialog;
    /**
     * Holds the row being edited across the TextEditActivity round trip; onActivityResult reads it
     * back.
     */
    private int modifyPosition;

    private final BroadcastReceiver footLineReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Other broadcast types on the same action are ignored.
            if (intent.getIntExtra("WEBINFTERFACE_TYPE", 0) != 1015) {
                return;
            }
            // A missing position reads as 0, the first row.
            int position = intent.getIntExtra("FOOT_LINE_EVENT_ID", 0);
            switch (intent.getIntExtra("FOOT_LINE_EVENT_TYPE", 0)) {
                case CustomFootLineAdapterBack.Item_Add_Note:
                    // Built on first use and then reused; a note it returns is appended at the end
                    // of the list.
                    if (addNoteDialog == null) {
                        addNoteDialog = new AddNoteDialog(ShowFootPrint_SdkMap.this, new AddNoteDialog.OnAddNote() {
                            @Override
                            public void onAddNote(TraceAction traceAction) {
                                traceActions.add(traceAction);
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                    addNoteDialog.show();
                    break;
                case CustomFootLineAdapterBack.Item_Modify:
                    modifyPosition = position;
                    Intent editIntent = new Intent(ShowFootPrint_SdkMap.this, TextEditActivity.class);
                    // The current note goes out as "edittitle"; the edited text comes back as
                    // "text".
                    editIntent.putExtra("edittitle", traceActions.get(position).getActionNote());
                    startActivityForResult(editIntent, REQUEST_EDIT_NOTE);
                    break;
                case CustomFootLineAdapterBack.Item_Delete:
                    // Removes by index; the rows after it move up one.
                    traceActions.remove(position);
                    adapter.notifyDataSetChanged();
                    break;
                case CustomFootLineAdapterBack.Item_Play:
                    String audioPath = traceActions.get(position).getActionAudioPath(lineMd5);
                    RingPlayer ringPlayer = RingPlayer.getShareRingPlayer();
                    // Pauses only when the same path (compared ignoring case) is current and the
                    // state is 1; any other case calls play with the path.
                    if (ringPlayer.currentPlayPath.equalsIgnoreCase(audioPath) && ringPlayer.state() == 1) {
                        ringPlayer.pause();
                    } else {
                        ringPlayer.play(audioPath);
                    }
                    // Redrawn so the rows can reflect the player's new state.
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_foot_print);
        Intent intent = getIntent();
        lineMd5 = intent.getStringExtra("lineMd5");
        // The deserialized list is the one edited here and shown by the adapter.
        traceActions = (List<TraceAction>) intent.getSerializableExtra("trace");

        listView = (ListView) findViewById(R.id.listView);
        adapter = new CustomFootLineAdapterBack(this, traceActions, lineMd5,
                intent.getBooleanExtra("dataType", false), intent.getBooleanExtra("isCoord", false));
        adapter.setTopButtonPressListener(this);
        listView.setAdapter(adapter);
        // LocalBroadcastManager delivers only within this process.
        LocalBroadcastManager.getInstance(this).registerReceiver(footLineReceiver, new IntentFilter("WEB_INTERFACE_EVNET"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EDIT_NOTE && resultCode == RESULT_OK) {
            // Only a RESULT_OK from the edit request updates the note; a cancel leaves it
            // unchanged.
            traceActions.get(modifyPosition).setActionNote(data.getStringExtra("text"));
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onTopButtonPress() {
        listView.setSelection(0);
    }

    @Override
    public void gotoMap() {
        startActivity(new Intent(this, NewGuidMapActivity_SdkMapNew.class));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(footLineReceiver);
        super.onDestroy();
    }
}
