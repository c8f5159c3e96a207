/*
 * A bottom panel of direction buttons: rotate left, rotate right, mirror and flip, plus an ok
 * button. Each has a selected-indicator image. Button handlers are attached only when
 * setOnClickListener is called. Each handler forwards the click to the caller's listener and then
 * shows only its own indicator. The panel stores no direction state: the indicators are the only
 * record, and ok sets them back to the left indicator.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.R;

public class CropVideoDirectionBottomView extends FrameLayout {

    public CropVideoDirectionBottomView(@NonNull Context context) {
        super(context);
        iniView();
    }
    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Every indicator starts hidden, so none is shown until a button is tapped.
        inflater.inflate(R.layout.view_crop_video_driection_bottom, this, true);

        hideSelect();
    }
    /**
     * Each handler calls l without a null check, so l must be non-null. Passing it to super as
     * well means a click on the panel background also reaches l, and the caller can tell the views
     * apart by id.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        super.setOnClickListener(l);
        findViewById(R.id.btn_direction_left).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller hears about the click before the indicator changes. If the listener
                // throws, the indicator stays as it was.
                l.onClick(v);

                hideSelect();
                findViewById(R.id.img_direction_left_selected).setVisibility(VISIBLE);
            }
        });

        findViewById(R.id.btn_direction_right).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                l.onClick(v);

                hideSelect();
                findViewById(R.id.img_direction_right_selected).setVisibility(VISIBLE);
            }
        });

        findViewById(R.id.btn_direction_mirror).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                l.onClick(v);

                hideSelect();
                findViewById(R.id.img_direction_mirror_selected).setVisibility(VISIBLE);
            }
        });

        findViewById(R.id.btn_direction_flip).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                l.onClick(v);

                hideSelect();
                findViewById(R.id.img_direction_flip_selected).setVisibility(VISIBLE);
            }
        });

        // After ok, the indicator shows left. The next time the panel is seen, left looks
        // selected, whatever was chosen before.
        findViewById(R.id.use_cut_ok).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                l.onClick(v);

                hideSelect();
                findViewById(R.id.img_direction_left_selected).setVisibility(VISIBLE);
            }
        });
    }

    /**
     * This hides all four indicators. Every button handler calls it first, so at most one
     * indicator is visible at a time.
     */
    private void hideSelect() {
        findViewById(R.id.img_direction_left_selected).setVisibility(INVISIBLE);
        findViewById(R.id.img_direction_flip_selected).setVisibility(INVISIBLE);
        findViewById(R.id.img_direction_right_selected).setVisibility(INVISIBLE);
        findViewById(R.id.img_direction_mirror_selected).setVisibility(INVISIBLE);
    }
}
