/*
 * Lets the user pick an export resolution and derives the export bitrate for a VideoProject.
 * onCreate finds the option views, hides or preselects options by screen resolution, then writes
 * resolution, quality and frame rate into the project. showMbps maps a FrameSize's bitRate to a
 * quality between minMbps and that bitRate using bitQualityScale. setSelectQuality redraws the
 * highlight for a clicked option, and click listeners can be attached only after onCreate has
 * found the views.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.R;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.application.RightVideoApplication;

import mobi.alriro.ffplayerlib.core.FrameSize;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class VideoQualityDialog extends Dialog {

    private RelativeLayout btn480p;
    private RelativeLayout btn640p;
    private RelativeLayout btn720p;
    private RelativeLayout btn1080p;
    private RelativeLayout save;

    private TextView txt480p;
    private TextView txt640p;
    private TextView txt720p;
    private TextView txt1080p;
    private TextView txt_dialog_quality;

    private VideoProject videoProject;
    /**
     * Upper bound, taken from the chosen FrameSize's bitRate in showMbps.
     */
    private int maxMbps ;
    private int minMbps = 100000;
    /**
     * Starts at 1, so the showMbps call inside onCreate writes the full bitRate before the reset
     * below; later calls use 0.63.
     */
    private float bitQualityScale = 1;
    private float nowMbps;

    public VideoQualityDialog(Context context, VideoProject videoProject, int theme) {
        super(context, theme);
        this.videoProject = videoProject;


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_video_quality);
        btn480p = (RelativeLayout) findViewById(R.id.btn_480p);
        btn640p = (RelativeLayout) findViewById(R.id.btn_640p);
        btn720p = (RelativeLayout) findViewById(R.id.btn_720p);
        btn1080p = (RelativeLayout) findViewById(R.id.btn_1080p);

        txt480p = (TextView) findViewById(R.id.btn_480p_txt);
        txt640p = (TextView) findViewById(R.id.btn_640p_txt);
        txt720p = (TextView) findViewById(R.id.btn_720p_txt);
        txt1080p = (TextView) findViewById(R.id.btn_1080p_txt);

        save = (RelativeLayout) findViewById(R.id.rl_share_save);
        txt_dialog_quality = (TextView) findViewById(R.id.txt_dialog_quality);
        TextView txt_share_save = (TextView) findViewById(R.id.txt_share_save);

        txt480p.setTypeface(RightVideoApplication.TextFont);
        txt640p.setTypeface(RightVideoApplication.TextFont);
        txt720p.setTypeface(RightVideoApplication.TextFont);
        txt1080p.setTypeface(RightVideoApplication.TextFont);
        txt_dialog_quality.setTypeface(RightVideoApplication.TextFont);
        txt_share_save.setTypeface(RightVideoApplication.TextFont);


        //根据屏幕分辨率选择可用的画质
        if(960 <= ScreenInfoUtil.getScreenResolution(getContext())){

            btn640p.setVisibility(View.GONE);
            showMbps(FrameSize.DPI_720);
            btn720p.setSelected(true);

        }else if(ScreenInfoUtil.getScreenResolution(getContext()) > 640){
            btn1080p.setVisibility(View.GONE);

            showMbps(FrameSize.DPI_720);

            btn720p.setSelected(true);
        }else if(ScreenInfoUtil.getScreenResolution(getContext()) > 480){

            showMbps(FrameSize.DPI_640);

            btn640p.setSelected(true);
        }else if(ScreenInfoUtil.getScreenResolution(getContext()) <= 480){

            showMbps(FrameSize.DPI_480);
        }

        // Recomputes with the scale now 0.63 and the maxMbps left by the branch above, replacing
        // the quality showMbps just wrote. Example: a bitRate of 2,100,000 gives 100000 + 0.63 ×
        // 2,000,000 = 1,360,000.
        bitQualityScale = 0.63f;
        nowMbps = (maxMbps-minMbps) * bitQualityScale;
        nowMbps = nowMbps + minMbps;
        if(videoProject != null){

            videoProject.setExportQuality(Math.round(nowMbps));
            videoProject.setFrameRate(4);

        }
    }

    /**
     * The buttons are looked up in onCreate and are null before, so this must run after the dialog
     * is created.
     */
    public void setOnClickListener(View.OnClickListener Listener){
        btn480p.setOnClickListener(Listener);
        btn640p.setOnClickListener(Listener);
        btn720p.setOnClickListener(Listener);
        btn1080p.setOnClickListener(Listener);
        save.setOnClickListener(Listener);
    }
    /**
     * Greys every label and clears every selection, then highlights only the clicked option; a
     * view with another id, such as save, ends up selected with all labels grey.
     */
    public void setSelectQuality(View v){

        txt480p.setTextColor(Color.parseColor("#BDBDBD"));
        txt640p.setTextColor(Color.parseColor("#BDBDBD"));
        txt720p.setTextColor(Color.parseColor("#BDBDBD"));
        txt1080p.setTextColor(Color.parseColor("#BDBDBD"));

        if(v.getId() == R.id.btn_480p){
            txt480p.setTextColor(Color.parseColor("#4A4A4A"));
        }else if(v.getId() == R.id.btn_640p){
            txt640p.setTextColor(Color.parseColor("#4A4A4A"));
        }else if(v.getId() == R.id.btn_720p){
            txt720p.setTextColor(Color.parseColor("#4A4A4A"));
        }else if(v.getId() == R.id.btn_1080p){
            txt1080p.setTextColor(Color.parseColor("#4A4A4A"));
        }

        btn480p.setSelected(false);
        btn640p.setSelected(false);
        btn720p.setSelected(false);
        btn1080p.setSelected(false);

        v.setSelected(true);
    }

    /**
     * quality = minMbps + (maxMbps − minMbps) × bitQualityScale, rounded when stored and written
     * together with the resolution; with no project only the fields change.
     */
    public void showMbps(FrameSize frameSize){
        maxMbps = frameSize.bitRate;
        nowMbps = (maxMbps-minMbps) * bitQualityScale;
        nowMbps = nowMbps + minMbps;
        Log.i("showMbps","showMbps: "+nowMbps);
        if(videoProject != null){
            videoProject.setExportQuality(Math.round(nowMbps));
            videoProject.setResolution(frameSize);
        }
    }

    public interface OnItemClickLister {
        void OnItemClick(View view);
    }

    /**
     * Wraps lister in one View.OnClickListener shared by the option buttons and save, so lister
     * receives whichever view was clicked; the same timing rule as the other overload applies.
     */
    public void setOnClickListener(final OnItemClickLister lister) {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lister.OnItemClick(v);
            }
        });
    }

}
