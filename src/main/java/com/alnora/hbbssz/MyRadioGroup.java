/*
 * LinearLayout that makes RadioButtons at any depth inside it behave as one group. After inflation
 * it walks its children recursively, hooks a shared listener on each RadioButton and records the
 * checked one's id. When a button becomes checked, the listener unchecks the previous one by id,
 * stores the new id and notifies the group's listener.
 */
package com.alnora.hbbssz;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * a radio group whose RadioButtons may sit in other layouts; keeps one of them checked
 */
public class MyRadioGroup extends LinearLayout {
    /**
     * -1 means none is checked; button ids must be distinct because buttons are found again by id.
     */
    private int checkedId = -1;
    private boolean protectFromCheckedChange = false;
    private OnCheckedChangeListener onCheckedChangeListener;

    private final CompoundButton.OnCheckedChangeListener childOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Unchecks are ignored, and the flag skips callbacks fired by the setChecked(false)
            // below.
            if (protectFromCheckedChange || !isChecked) {
                return;
            }
            protectFromCheckedChange = true;
            if (checkedId != -1 && checkedId != buttonView.getId()) {
                ((CompoundButton) findViewById(checkedId)).setChecked(false);
            }
            protectFromCheckedChange = false;
            checkedId = buttonView.getId();
            if (onCheckedChangeListener != null) {
                onCheckedChangeListener.onCheckedChanged(MyRadioGroup.this, checkedId);
            }
        }
    };

    public MyRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs once after inflation, so buttons added later are not hooked.
        listenRadioButtons(this);
    }

    private void listenRadioButtons(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof RadioButton) {
                ((RadioButton) child).setOnCheckedChangeListener(childOnCheckedChangeListener);
                if (((RadioButton) child).isChecked()) {
                    // When several buttons are checked in the layout, the last one in depth-first
                    // order wins.
                    checkedId = child.getId();
                }
            } else if (child instanceof ViewGroup) {
                listenRadioButtons((ViewGroup) child);
            }
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        onCheckedChangeListener = listener;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(MyRadioGroup group, int checkedId);
    }
}
