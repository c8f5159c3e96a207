/*
 * Builds a horizontally scrolling bottom bar of tool buttons, highlights one of them at a time,
 * and forwards their clicks to one listener. The constructor inflates the layout and makes the row
 * as wide as the screen. It gives four of the buttons a quarter of that width each, then shows the
 * effect button as highlighted. The highlight uses an inverted rule kept by selectBtn: each
 * tracked button is set selected and its label greyed, then the active one is set unselected, its
 * label turned white and its marker shown. Buttons respond only after setOnClickListener has been
 * called.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.R;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.application.RightVideoApplication;

import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class VideoBottomView extends FrameLayout {
    private static final String EDIT_MATERIAL_KEY = "new_edit_material";
    private static final int EDIT_MATERIAL_CODE = 8;

    private static final int STICKE_MATERIAL_CODE = 1114;
    private static final String STICKE_MATERIAL_KEY = "new_sticker_material";

    private static final int TOUCH_MATERIAL_CODE = 1115;
    private static final String TOUCH_MATERIAL_KEY = "new_touch_material";

    private FrameLayout btnEdit;
    private FrameLayout btnTouch;
    private FrameLayout btnSticker;
    private LinearLayout btnEffect;
    private FrameLayout btnFrame;
    private HorizontalScrollView bottomScroll;
    /**
     * Holds the whole screen width in pixels, not the width of one button; it is the minimum width
     * of both the scroll view and the button row.
     */
    private int buttonWidth;
    private View buttonsLayout;
    private boolean isPicActivity = false;

    public VideoBottomView(Context context,boolean isPicActivity) {
        super(context);
        this.isPicActivity = isPicActivity;
        iniView();
    }

    private void iniView(){
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_video_bottom, this,true);
        btnEdit = (FrameLayout)findViewById(R.id.btn_edit);
        btnTouch = (FrameLayout)findViewById(R.id.btn_touch);
        btnSticker = (FrameLayout)findViewById(R.id.btn_sticker);
        btnEffect = (LinearLayout)findViewById(R.id.btn_effect);
        btnFrame = (FrameLayout)findViewById(R.id.btn_frame);
        buttonWidth = ScreenInfoUtil.getScreenWidth(getContext());
        bottomScroll = (HorizontalScrollView) findViewById(R.id.bottom_bar_scroll);
        bottomScroll.setMinimumWidth(buttonWidth);
        bottomScroll.setOverScrollMode(OVER_SCROLL_NEVER);

        buttonsLayout = findViewById(R.id.bottom_root_layout);
        buttonsLayout.setMinimumWidth(buttonWidth);

        ((TextView) findViewById(R.id.txt_touch)).setTypeface(RightVideoApplication.TextFont);
        ((TextView) findViewById(R.id.txt_sticker)).setTypeface(RightVideoApplication.TextFont);
        ((TextView) findViewById(R.id.txt_effect)).setTypeface(RightVideoApplication.TextFont);
        ((TextView) findViewById(R.id.txt_frame)).setTypeface(RightVideoApplication.TextFont);
        ((TextView) findViewById(R.id.txt_trim)).setTypeface(RightVideoApplication.TextFont);

        // The row's layout width is set to the screen width and a relayout is requested;
        // bottomBarWidth then splits that width among four of the buttons.
        ViewGroup.LayoutParams layoutParams =  buttonsLayout.getLayoutParams();
        layoutParams.width = buttonWidth;
        buttonsLayout.requestLayout();
        bottomBarWidth();

        // On devices the application flags as low-end, the touch button's label is swapped for the
        // magic string resource.
        if (RightVideoApplication.isLowPhone){
            ((TextView) findViewById(R.id.txt_touch)).setText(R.string.magic);
        }
        // Starting state is the same one a click on the effect button produces: all labels grey,
        // all markers hidden, then the effect marker shown and its label white.
        selectBtn();
        findViewById(R.id.select_effect).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.txt_effect)).setTextColor(Color.parseColor("#FFFFFF"));
        btnEffect.setSelected(false);
    }

    @Override
    public void setOnClickListener(@Nullable final OnClickListener listener) {
        super.setOnClickListener(listener);
        btnEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                selectBtn();
                btnEdit.setSelected(false);
                findViewById(R.id.select_trim).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.txt_trim)).setTextColor(Color.parseColor("#FFFFFF"));
                listener.onClick(view);
            }
        });
        btnTouch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                selectBtn();
                findViewById(R.id.select_touch).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.txt_touch)).setTextColor(Color.parseColor("#FFFFFF"));
                btnTouch.setSelected(false);
                listener.onClick(view);
            }
        });
        btnSticker.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(view);
            }
        });
        btnEffect.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                selectBtn();
                findViewById(R.id.select_effect).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.txt_effect)).setTextColor(Color.parseColor("#FFFFFF"));
                btnEffect.setSelected(false);
                listener.onClick(view);
            }
        });
        btnFrame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(view);
            }
        });
    }

    /**
     * Uses integer division by four, so a 1080 px screen gives 270 px per button and so does a
     * 1082 px screen; btnFrame is not resized and keeps its width from the layout.
     */
    private void bottomBarWidth() {
        int width;
        width = ScreenInfoUtil.getScreenWidth(getContext()) / 4;
        (btnEdit).getLayoutParams().width = width;
        (btnTouch).getLayoutParams().width = width;
        (btnSticker).getLayoutParams().width = width;
        (btnEffect).getLayoutParams().width = width;
    }

    /**
     * Resets the highlight: hides the trim, effect, sticker and touch markers, greys all five
     * labels, and marks edit, touch and effect as selected. Each caller then unselects the one
     * button it wants shown as active and makes that button's label white.
     */
    private void selectBtn(){
        findViewById(R.id.select_trim).setVisibility(View.INVISIBLE);
        findViewById(R.id.select_effect).setVisibility(View.INVISIBLE);
        findViewById(R.id.select_sticker).setVisibility(View.INVISIBLE);
        findViewById(R.id.select_touch).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.txt_touch)).setTextColor(Color.parseColor("#585858"));
        ((TextView) findViewById(R.id.txt_sticker)).setTextColor(Color.parseColor("#585858"));
        ((TextView) findViewById(R.id.txt_effect)).setTextColor(Color.parseColor("#585858"));
        ((TextView) findViewById(R.id.txt_frame)).setTextColor(Color.parseColor("#585858"));
        ((TextView) findViewById(R.id.txt_trim)).setTextColor(Color.parseColor("#585858"));
        btnEdit.setSelected(true);
        btnTouch.setSelected(true);
        btnEffect.setSelected(true);
    }

}
