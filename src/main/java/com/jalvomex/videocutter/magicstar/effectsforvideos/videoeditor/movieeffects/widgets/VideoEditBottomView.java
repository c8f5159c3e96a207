/*
 * Shows a toolbar of five trim tools (cut, direction, scale, background and mute) and passes each
 * tap to the listener's matching click method. Taps are ignored until setListener has been called.
 * setDate, setMute and setConcelMute only swap the mute button's icon. The view keeps no mute
 * state of its own, so the caller must call one of them again whenever the sound setting changes.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.R;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.application.RightVideoApplication;

import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.lib.resource.WBRes;

public class VideoEditBottomView extends FrameLayout {

    public VideoEditBottomView(@NonNull Context context) {
        super(context);
        iniView();

    }

    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.video_bottom_trim, this, true);
        //阻止穿透
        view.setOnClickListener(null);
        findViewById(R.id.btn_trim_cut).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.clickCut();
                }
            }
        });
        findViewById(R.id.btn_trim_direction).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.clickDirection();
                }
            }
        });
        findViewById(R.id.btn_trim_scale).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.clickScale();
                }
            }
        });
        findViewById(R.id.btn_trim_bg).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.clickBg();
                }
            }
        });
        findViewById(R.id.btn_trim_mute).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.clickMute();
                }
            }
        });

        ((TextView)findViewById(R.id.text_crop_cut)).setTypeface(RightVideoApplication.TextFont);
        ((TextView)findViewById(R.id.text_crop_dire)).setTypeface(RightVideoApplication.TextFont);
        ((TextView)findViewById(R.id.text_crop_scale)).setTypeface(RightVideoApplication.TextFont);
        ((TextView)findViewById(R.id.text_crop_bg)).setTypeface(RightVideoApplication.TextFont);
        ((TextView)findViewById(R.id.text_crop_mute)).setTypeface(RightVideoApplication.TextFont);
    }
    /**
     * Zero shows the muted icon; any other value, negatives included, shows the sound icon, e.g.
     * setDate(1) shows img_edit_sound.
     */
    public void setDate(int mute){
        if (mute == 0){
            setMute();
        }else {
            setConcelMute();
        }
    }

    public void setMute() {
        ((ImageView) findViewById(R.id.img_trim_mute)).setImageResource(R.mipmap.img_edit_sound_mute);
    }

    public void setConcelMute() {
        ((ImageView) findViewById(R.id.img_trim_mute)).setImageResource(R.mipmap.img_edit_sound);
    }

    private videoEditBottomViewListener listener;

    public void setListener(videoEditBottomViewListener listener) {
        this.listener = listener;
    }

    /**
     * Of these methods, this view calls only the five click ones, each from its own button.
     */
    public interface videoEditBottomViewListener {
        void onChangeBackground(BackgroundRes backgroundRes);

        void noShowUesRewardedDialog(WBRes backgroundRes);

        void onPause();

        void onUpdateVideoShowScale();

        void clickCut();

        void clickDirection();

        void clickScale();

        void clickBg();

        void clickMute();
    }



}
