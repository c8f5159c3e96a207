/*
 * Draws speed-change markers over a timeline. Each part whose play speed is not 1 is filled in one
 * colour if it is faster and another if it is slower. Parts are walked in order, summing their
 * frame lengths to find each part's start frame. The frame range is converted to time with
 * VideoProject.getTimeAtFrame and scaled over totalTime to the view's width. setVideoProject and
 * setTotalTime must be called before a part list is set, since setting one triggers a draw.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;
import java.util.List;

import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.parts.VideoPart;

public class TimeFxShowPartView extends View {
    private long totalTime;
    private VideoProject videoProject;
    private List<VideoPart> partList;
    private long playTime;

    private Paint paint;
    private RectF rect;

    private HashMap<Integer, Integer> colorMap;

    public TimeFxShowPartView(Context context) {
        super(context);
        iniView();
    }

    public TimeFxShowPartView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    private void iniView(){
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        rect = new RectF();
        colorMap = new HashMap<>();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(partList != null){
            // A running frame offset, not a time, despite the name.
            int tmpTime = 0;
            // Only parts with a changed play speed are highlighted
            for (VideoPart part : partList){
                // Exact comparison, so only a speed of exactly 1.0 is left unmarked.
                if(part.getPlaySpeed() != 1.0f){
                    if(part.getPlaySpeed() > 1){
                        paint.setColor(Color.parseColor("#00BBFF"));
                    }else{
                        paint.setColor(Color.parseColor("#9013FE"));
                    }
                    double startTime = videoProject.getTimeAtFrame((long) tmpTime);
                    double endTime = videoProject.getTimeAtFrame((long) (tmpTime + part.getFrameLength()));

                    // For example, width 1000, total 20000 and start 5000 give x 250.
                    float startPos = (float) (startTime / (double) totalTime) * getWidth();
                    float endPos = (float) (endTime / (double) totalTime) * getWidth();

                    rect.set(startPos, 0, endPos, getHeight());

                    canvas.drawRect(rect, paint);
                }
                // Advanced for every part, including unmarked ones, so later parts keep their true
                // position.
                tmpTime += part.getFrameLength();
            }
        }
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public void setVideoProject(VideoProject videoProject) {
        this.videoProject = videoProject;
    }

    /**
     * Stores the time and redraws only once a part list exists. onDraw does not read it.
     */
    public void setPlayTime(long playTime) {
        this.playTime = playTime;
        if(partList != null){
            invalidate();
        }
    }


    /**
     * Returns the last part in the list, or null when the list is null or empty.
     */
    public VideoPart getSelectPart() {
        return partList == null  || partList.size() <= 0 ? null :  partList.get(partList.size() - 1);
    }

    public void setPartList(List<VideoPart> partList) {
        this.partList = partList;
        invalidate();
    }
}
