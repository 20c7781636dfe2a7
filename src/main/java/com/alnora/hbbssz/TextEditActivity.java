/*
 * Lets the user type a piece of text, style it and hand it back to the caller as an activity
 * result. onCreate reads an optional title from the "edittitle" extra, wires the four style
 * buttons to onClick and fills the horizontal colour strip. The bold, large and centre buttons
 * each flip a boolean flag, restyle the EditText and swap their icon, while a tap in the colour
 * strip stores the chosen colour string. The Save menu item puts the trimmed text, those flags,
 * the chosen pixel size and the colour into the result Intent, and back with non-blank text asks
 * before discarding.
 */
package com.alnora.hbbssz;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alnora.hbbssz.total.MyActivity;

import java.util.ArrayList;
import java.util.List;

public class TextEditActivity extends MyActivity implements View.OnClickListener{
    private EditText editText;
    private Toolbar toolbar;
    private MenuItem save;
    private AlertDialog exitDialog;
    /**
     * Colour string of the current text colour; initColorList sets it to the first palette entry,
     * a tap in the colour strip replaces it, and saveAndExit returns it as "textColor".
     */
    private String nowSelectedColor;

    private LinearLayout ll_text_bold;
    private LinearLayout ll_text_large;
    private LinearLayout ll_text_center;
    private LinearLayout ll_text_color;
    private LinearLayout ll_color;
    private View view_text_bold;
    private View view_text_large;
    private View view_text_center;
    private View view_text_color;
    /**
     * Normal and pressed icon pairs loaded once in onCreate; each toggle swaps its button's icon
     * between the two so the icon mirrors the matching flag.
     */
    private Drawable text_bold_normal;
    private Drawable text_bold_press;
    private Drawable text_center_normal;
    private Drawable text_center_press;
    private Drawable text_large_normal;
    private Drawable text_large_press;
    /**
     * Pixel sizes read with getDimensionPixelSize; saveAndExit returns one of them as "textSize"
     * depending on isTextBigSize, so the value sent back is in pixels.
     */
    private int textSizeMid;
    private int textSizeBig;
    private RecyclerView recyclerView;
    private List<String> colorList;
    private ColorAdapter colorAdapter;
    /**
     * All start false, matching the normal icons and mid size set in onCreate; each is flipped
     * only by its toggle method and read by saveAndExit.
     */
    private boolean isTextBold;
    private boolean isTextBigSize;
    private boolean isTextCenterAlign;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_textedit);

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        String strEditTitle = getResources().getString(R.string.edit_text);
        Bundle bundle = getIntent().getExtras();
        if (bundle!=null){
            String strTmp=bundle.getString("edittitle");
            // The extra is used only when longer than one character; null, empty or one-character
            // values keep the default edit_text title.
            if (strTmp!=null && strTmp.length()>1) {
                strEditTitle = strTmp;
            }
        }

        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        toolbar.setTitle(strEditTitle);
        setSupportActionBar(toolbar);
        // The back arrow goes through onBackPressed so it gets the same discard confirmation as
        // the system back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        editText=(EditText)findViewById(R.id.editText);
        ll_color = (LinearLayout)findViewById(R.id.ll_color);
        recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        // initColorList must run before setAdapter because it creates colorList, and after
        // editText is found because it also sets the initial text colour.
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(),LinearLayoutManager.HORIZONTAL,false));
        initColorList();
        recyclerView.setAdapter(colorAdapter=new ColorAdapter(colorList));
        // The strip starts hidden and is shown or hidden by the colour button in onClick.
        ll_color.setVisibility(View.GONE);


        ll_text_bold  = (LinearLayout)findViewById(R.id.ll_text_bold);
        ll_text_bold.setOnClickListener(this);
        ll_text_large = (LinearLayout)findViewById(R.id.ll_text_large);
        ll_text_large.setOnClickListener(this);
        ll_text_center= (LinearLayout)findViewById(R.id.ll_text_center);
        ll_text_center.setOnClickListener(this);
        ll_text_color = (LinearLayout)findViewById(R.id.ll_text_color);
        ll_text_color.setOnClickListener(this);

        view_text_bold = findViewById(R.id.view_text_bold);
        view_text_large= findViewById(R.id.view_text_large);
        view_text_center=findViewById(R.id.view_text_center);
        view_text_color =findViewById(R.id.view_text_color);

        view_text_color.setBackgroundDrawable(getResources().getDrawable(R.drawable.text_color_normal));

        text_bold_normal    =getResources().getDrawable(R.drawable.text_bold_normal);
        text_bold_press     =getResources().getDrawable(R.drawable.text_bold_press);
        text_center_normal  =getResources().getDrawable(R.drawable.text_center_normal);
        text_center_press   =getResources().getDrawable(R.drawable.text_center_press);
        text_large_normal   =getResources().getDrawable(R.drawable.text_large_normal);
        text_large_press    =getResources().getDrawable(R.drawable.text_large_press);

        view_text_bold.setBackgroundDrawable(text_bold_normal);
        view_text_large.setBackgroundDrawable(text_large_normal);
        view_text_center.setBackgroundDrawable(text_center_normal);


        textSizeBig=getResources().getDimensionPixelSize(R.dimen.text_size_big); //大字号
        textSizeMid=getResources().getDimensionPixelSize(R.dimen.text_size_mid); //普通字号
        // The size is given as raw pixels (COMPLEX_UNIT_PX) because textSizeMid already comes from
        // getDimensionPixelSize; as sp it would be scaled a second time.
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSizeMid);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The Save item is always shown in the action bar; its handler returns true to mark the
        // click as consumed.
        save = menu.add(getString(R.string.btn_save));
        save.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        save.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                saveAndExit();
                return true;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // Only text that is non-blank after trim triggers the confirmation; empty or
        // whitespace-only text leaves at once.
        if (editText.getText().toString().trim().length()>0)
        {
            // The dialog is built once and reused on later back presses. Both buttons share one
            // listener: only the positive button finishes, the negative one just lets the dialog
            // close so editing continues.
            if (exitDialog==null){
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            finish();
                        }
                    }
                };
                exitDialog = new AlertDialog.Builder(this, R.style.total_material_design_alert_dialog).setMessage(getString(R.string.give_up_edit))
                        .setPositiveButton(getString(R.string.give_up), onClickListener)
                        .setNegativeButton(getString(R.string.cancel), onClickListener).create();
            }
            exitDialog.show();
        }else{
            super.onBackPressed();
        }
    }

    private void saveAndExit()
    {
        String text=editText.getText().toString().trim();

        Intent intent = new Intent();
        intent.putExtra("text",text);
        intent.putExtra("textColor",nowSelectedColor);
        // Size goes back as the pixel value, e.g. textSizeBig while the large toggle is on.
        intent.putExtra("textSize",isTextBigSize?textSizeBig:textSizeMid);
        intent.putExtra("textCenterAlignment",isTextCenterAlign);
        intent.putExtra("textBold",isTextBold);
        // The result is set before finish so the caller receives RESULT_OK with these extras;
        // leaving by back never calls setResult, so the caller gets the default cancelled result.
        setResult(RESULT_OK, intent);

        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.ll_text_bold:
                setTextBold();
                break;
            case R.id.ll_text_large:
                setTextLarge();
                break;
            case R.id.ll_text_center:
                setTextCenterAlign();
                break;
            case R.id.ll_text_color:
                // Toggles the strip between VISIBLE and GONE; an INVISIBLE state matches neither
                // branch and is left as it is.
                if (ll_color.getVisibility()== View.VISIBLE)
                {
                    ll_color.setVisibility(View.GONE);
                }else if (ll_color.getVisibility()== View.GONE){
                    ll_color.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Bold is faked on the EditText's own Paint, so it applies to the whole text. The flag flips
     * only after the UI change, so the branch tests the state being left.
     */
    private void setTextBold() {
        Paint paint=editText.getPaint();
        if (isTextBold){
            paint.setFakeBoldText(false);//加粗
            view_text_bold.setBackgroundDrawable(text_bold_normal);
        }else{
            paint.setFakeBoldText(true);//加粗
            view_text_bold.setBackgroundDrawable(text_bold_press);
        }
        // Re-setting the text makes the changed paint take effect on screen.
        refresh();
        isTextBold=!isTextBold;
    }

    /**
     * Switches between the two pixel sizes with the same check, restyle, refresh, then flip order
     * as setTextBold.
     */
    private void setTextLarge()
    {
        if (isTextBigSize)
        {
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSizeMid);
            view_text_large.setBackgroundDrawable(text_large_normal);
        }else{
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSizeBig);
            view_text_large.setBackgroundDrawable(text_large_press);
        }
        refresh();
        isTextBigSize=!isTextBigSize;
    }

    /**
     * Centre alignment keeps TOP so text still starts on the first line; turning it off returns to
     * LEFT|TOP.
     */
    private void setTextCenterAlign() {
        if (isTextCenterAlign){
            editText.setGravity(Gravity.LEFT | Gravity.TOP); //居左对齐
            view_text_center.setBackgroundDrawable(text_center_normal);
        }else{
            editText.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP); //居中对齐
            view_text_center.setBackgroundDrawable(text_center_press);
        }
        refresh();
        isTextCenterAlign=!isTextCenterAlign;
    }

    /**
     * Gives the EditText its own text again to force a new layout and redraw, then restores the
     * selection saved beforehand, since setText moves the cursor.
     */
    private void refresh(){
        int start=editText.getSelectionStart();
        int stop =editText.getSelectionEnd();

        editText.setText(editText.getText());
        editText.setSelection(start,stop);
    }

    /**
     * Appends the fixed palette to colorList, creating the list if null, and makes the first entry
     * the current colour, applying it to editText at once.
     */
    private void initColorList(){
        if (colorList==null)
            colorList=new ArrayList<>();
        colorList.add("#000000");
        colorList.add("#939393");
        colorList.add("#f33b01");
        colorList.add("#ff9c00");
        colorList.add("#42be5c");
        colorList.add("#1294fc");
        colorList.add("#bf6ac7");
        nowSelectedColor=colorList.get(0);
        editText.setTextColor(Color.parseColor(nowSelectedColor));
    }

    /**
     * Inner adapter over the colour strings: each item is a swatch filled with its colour, and a
     * tap writes the activity's nowSelectedColor and text colour directly.
     */
    private class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder>{
        private List<String>colors;

        public ColorAdapter(List<String> colors){
            this.colors=colors;
        }

        @Override
        public ColorAdapter.ColorViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View contactView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_color_adapter, viewGroup, false);
            ColorViewHolder colorViewHolder = new ColorViewHolder(contactView);
            return colorViewHolder;
        }

        @Override
        public void onBindViewHolder(ColorViewHolder holder, int position) {
            String color = colors.get(position);
            // Set item views based on the data model
            View view_color = holder.view_color;
            // parseColor throws IllegalArgumentException on a malformed string; every palette
            // entry is in #RRGGBB form.
            view_color.setBackgroundColor(Color.parseColor(color));
        }

        @Override
        public int getItemCount() {
            return colors.size();
        }

        public class ColorViewHolder extends RecyclerView.ViewHolder{
            public View view_color;
            public ColorViewHolder(View itemView) {
                super(itemView);

                view_color=itemView.findViewById(R.id.view_color);

                itemView.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        // getLayoutPosition gives the tapped item's position in the laid-out list,
                        // which indexes the same colours list the adapter shows.
                        int pos = getLayoutPosition();
                        String nowColor=colors.get(pos);
                        nowSelectedColor=nowColor;
                        editText.setTextColor(Color.parseColor(nowColor));
                        // Choosing a colour also hides the strip, so the colour button must be
                        // tapped again to pick another.
                        ll_color.setVisibility(View.GONE);
                    }
                });
            }
        }
    }
}
