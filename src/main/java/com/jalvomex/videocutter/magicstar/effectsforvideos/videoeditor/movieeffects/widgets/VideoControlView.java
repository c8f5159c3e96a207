/*
 * Inflates a small playback bar with a current-time label, a total-time label and a play-back
 * button. setNowTime also caches the string so getNowTime can return it later; until setNowTime is
 * first called, getNowTime returns null.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.R;

public class VideoControlView extends FrameLayout{

    private TextView nowTime;
    private TextView totalTime;
    private String nowTimeStr;

    public VideoControlView(@NonNull Context context) {
        super(context);
        iniView();
    }

    public VideoControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    private void iniView(){
        LayoutInflater inflater = (LayoutInflater) getContext()
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.view_video_control, this,true);
        nowTime = v.findViewById(R.id.txt_now_time);
        totalTime = v.findViewById(R.id.txt_total_time);
    }

    public void setNowTime(String nowTime){
        nowTimeStr = nowTime;
        this.nowTime.setText(nowTime);
    }

    public void setTotalTime(String totalTime){
        this.totalTime.setText(totalTime);
    }

    /**
     * Attaches the listener only to the play-back button and does not call super, so the container
     * itself gets no click listener; passing null clears the button's listener.
     */
    @Override
    public void setOnClickListener(@Nullable final OnClickListener listener) {
        findViewById(R.id.btn_play_back).setOnClickListener(listener);
    }

    public String getNowTime(){
        return nowTimeStr;
    }
}
