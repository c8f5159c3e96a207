/*
 * A bottom panel of five aspect-ratio buttons: original, 1:1, 4:5, 16:9 and 9:16. It has ok and
 * cancel buttons as well. Each button has its own indicator image, and hideScale keeps all of them
 * invisible except the current one. Button handlers are attached only inside setOnClickListener.
 * Each handler calls the caller's listener first and then updates the selected state, the
 * indicator and the static selectedPos. That position is shared by all instances and lasts after
 * the view is gone, so a new panel starts with the last ratio chosen.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.R;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.application.RightVideoApplication;

public class CropPicScaleBottomView extends FrameLayout {

    private View cOriButton;
    private View c11Button;
    private View c45Button;
    private View c169Button;
    private View c916Button;

    /**
     * The ratio codes are 1 for original, 2 for 1:1, 3 for 4:5, 4 for 16:9 and 5 for 9:16.
     * getSelectedView maps them back to their buttons.
     */
    public static int selectedPos = 2;
    public CropPicScaleBottomView(@NonNull Context context) {
        super(context);
        iniView();
    }
    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_crop_pic_bottom_scale, this, true);
        cOriButton = findViewById(R.id.btn_canvas_ori);
        c11Button = findViewById(R.id.btn_canvas_11);
        c45Button = findViewById(R.id.btn_canvas_45);
        c169Button = findViewById(R.id.btn_canvas_169);
        c916Button = findViewById(R.id.btn_canvas_916);

        ((TextView)findViewById(R.id.txt_edit_scale_original)).setTypeface(RightVideoApplication.TextFont);
        ((TextView)findViewById(R.id.txt_edit_scale_11)).setTypeface(RightVideoApplication.TextFont);
        ((TextView)findViewById(R.id.txt_edit_scale_45)).setTypeface(RightVideoApplication.TextFont);
        ((TextView)findViewById(R.id.txt_edit_scale_169)).setTypeface(RightVideoApplication.TextFont);
        ((TextView)findViewById(R.id.txt_edit_scale_916)).setTypeface(RightVideoApplication.TextFont);

        // The button for the saved selectedPos is marked as selected. The indicator, though, is
        // always set to the original image here, whatever selectedPos holds.
        selectView(getSelectedView(selectedPos));

        hideScale();
        findViewById(R.id.img_scale_original).setVisibility(VISIBLE);
    }
    /**
     * Until this is called, the buttons have no handlers. The handlers call l without a null
     * check, so l must be non-null. The call to super also makes the panel itself send clicks to
     * l.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        super.setOnClickListener(l);
        findViewById(R.id.btn_canvas_ori).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                l.onClick(v);

                selectView(cOriButton);
                // Each button writes its own code here. For example, tapping 16:9 sets selectedPos
                // to 4, and a panel created later then opens with c169Button selected.
                selectedPos = 1;
                hideScale();
                findViewById(R.id.img_scale_original).setVisibility(VISIBLE);
            }
        });

        findViewById(R.id.btn_canvas_11).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                l.onClick(v);

                selectView(c11Button);
                selectedPos = 2;
                hideScale();
                findViewById(R.id.img_scale_11).setVisibility(VISIBLE);
            }
        });

        findViewById(R.id.btn_canvas_45).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                l.onClick(v);

                selectView(c45Button);
                selectedPos = 3;
                hideScale();
                findViewById(R.id.img_scale_45).setVisibility(VISIBLE);
            }
        });

        findViewById(R.id.btn_canvas_169).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                l.onClick(v);

                selectView(c169Button);
                selectedPos = 4;
                hideScale();
                findViewById(R.id.img_scale_169).setVisibility(VISIBLE);
            }
        });

        findViewById(R.id.btn_canvas_916).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                l.onClick(v);

                selectView(c916Button);
                selectedPos = 5;
                hideScale();
                findViewById(R.id.img_scale_916).setVisibility(VISIBLE);
            }
        });

        // Cancel moves the indicator back to the original image. It changes neither selectedPos
        // nor the selected button.
        findViewById(R.id.use_cut_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                l.onClick(v);
                hideScale();
                findViewById(R.id.img_scale_original).setVisibility(VISIBLE);
            }
        });
        // Ok only forwards the click and leaves the selection and the indicator as they are.
        findViewById(R.id.use_cut_ok).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                l.onClick(v);
            }
        });

    }

    /**
     * Every button is cleared before the chosen one is set, so only one button is selected after
     * each call.
     */
    private void selectView(View view) {
        cOriButton.setSelected(false);
        c11Button.setSelected(false);
        c45Button.setSelected(false);
        c169Button.setSelected(false);
        c916Button.setSelected(false);
        view.setSelected(true);
    }

    /**
     * Any code outside 1 to 5, such as 0 or 7, falls back to the original button.
     */
    private View getSelectedView(int selectedPos) {
        View view;
        switch (selectedPos) {
            case 1:
                view = cOriButton;
                break;
            case 2:
                view = c11Button;
                break;
            case 3:
                view = c45Button;
                break;
            case 4:
                view = c169Button;
                break;
            case 5:
                view = c916Button;
                break;
            default:
                view = cOriButton;
                break;
        }
        return view;
    }

    /**
     * This hides all five indicators. Each caller then shows exactly one of them again.
     */
    private void hideScale(){
        findViewById(R.id.img_scale_11).setVisibility(INVISIBLE);
        findViewById(R.id.img_scale_45).setVisibility(INVISIBLE);
        findViewById(R.id.img_scale_169).setVisibility(INVISIBLE);
        findViewById(R.id.img_scale_916).setVisibility(INVISIBLE);
        findViewById(R.id.img_scale_original).setVisibility(INVISIBLE);
    }

}
