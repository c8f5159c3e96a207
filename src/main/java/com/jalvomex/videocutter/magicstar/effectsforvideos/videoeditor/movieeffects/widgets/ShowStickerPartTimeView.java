/*
 * Draws sticker time ranges as bars along a timeline, each placed by its start and end relative to
 * the total time. The sticker that currently shows a border is drawn last in a highlight colour,
 * so it sits above any bars it overlaps. Every list element must be a VideoSticker, because onDraw
 * casts each one to read isShowBorder. Colours use the same position-based palette and hash-code
 * cache as the plain part timeline. Both palette entries are equal, so every unselected bar shares
 * one colour. The setters for total time, play time and list drive the redraws.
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

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import mobi.alriro.ffplayerlib.core.TimeRange;
import mobi.alriro.ffplayerlib.resource.VideoSticker;

public class ShowStickerPartTimeView extends View {


    private Paint paint;
    private List<? extends TimeRange> partList;
    private RectF rect;
    private long totalTime;
    private long playTime;
    /**
     * Keyed by each range's hashCode, so a sticker keeps the colour it was first given.
     */
    private HashMap<Integer,Integer> colorMap;

    private Comparator<TimeRange> comparator=new Comparator<TimeRange>() {
        @Override
        public int compare(TimeRange o1, TimeRange o2) {
            long a=o1.getEndTime()-o1.getStartTime();
            long b=o2.getEndTime()-o2.getEndTime();
            if(a>b)return -1;
            if(a<b)return 1;
            return 0;

        }
    };

    private int[] acolors={
            Color.parseColor("#CC349AFF"),
            Color.parseColor("#CC349AFF")
    };

    public ShowStickerPartTimeView(Context context) {
        super(context);
        iniView();
    }

    public ShowStickerPartTimeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    private void iniView(){

        paint=new Paint();
        paint.setStyle(Paint.Style.FILL);
        rect=new RectF();
        colorMap=new HashMap<>();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(partList!=null){
            int j=0;
            TimeRange selectPart=null;
            for(TimeRange l:partList){


                if(j>=acolors.length){
                    j=0;
                }
                Integer integer=colorMap.get(l.hashCode());
                if(integer==null){
                    colorMap.put(l.hashCode(),acolors[j]);
                    paint.setColor(acolors[j]);
                }else{
                    paint.setColor(integer);
                }
                // The position counter advances and the colour is cached even for the selected
                // sticker, so the palette positions of later stickers do not depend on which one
                // is selected.
                j++;

                //选中的
                if(((VideoSticker)l).isShowBorder()){
                    // The selected sticker is held back instead of drawn here. If several stickers
                    // report a border, only the last one is kept, and the earlier ones are not
                    // drawn at all.
                    selectPart=l;
                    continue;
                }

                double b=l.getStartTime();
                float a=(float) (b/totalTime);
                float aa=a*getWidth();

                double c;
                // An end of Long.MAX_VALUE marks a range that is still open; its bar stretches to
                // the current play time.
                if(l.getEndTime()==Long.MAX_VALUE){
                    c=playTime;
                }else{
                    c = l.getEndTime();
                }
                float d=(float) (c/totalTime);
                float dd=d*getWidth();

                rect.set(aa,0,dd,getHeight());
                canvas.drawRect(rect,paint);
            }

            //画选中 置于最上
            if(selectPart!=null){
                drawSelectPart(canvas,selectPart);
            }
        }
    }

    /**
     * Repeats onDraw's bar geometry for one range but with a fixed highlight colour. For example,
     * total 8000, start 2000, an open end with playTime 6000 and width 400 give a bar from x 100
     * to x 300. The paint keeps this colour until onDraw sets the next one.
     */
    private void drawSelectPart(Canvas canvas,TimeRange l){

        paint.setColor(Color.parseColor("#CCFC1D4B"));

        double b=l.getStartTime();
        float a=(float) (b/totalTime);
        float aa=a*getWidth();

        double c;
        if(l.getEndTime()==Long.MAX_VALUE){
            c=playTime;
        }else{
            c = l.getEndTime();
        }
        float d=(float) (c/totalTime);
        float dd=d*getWidth();

        rect.set(aa,0,dd,getHeight());
        canvas.drawRect(rect,paint);

    }

    public void setTotalTime(long totalTime) {
        // Does not redraw, so the new scale appears at the next invalidate.
        this.totalTime = totalTime;
    }

    public void setPlayTime(long playTime) {
        this.playTime = playTime;
        if(partList!=null){
            invalidate();
        }
    }

    public TimeRange getSelectPart(){

        // Returns the last element, or null for a null or empty list, whether or not that sticker
        // shows a border.
        if(partList!=null&&partList.size()>0){
            return partList.get(partList.size()-1);
        }else{
            return null;
        }
    }


    public void setPartList(List<? extends TimeRange> partList) {
        this.partList = partList;
        invalidate();

    }
}
