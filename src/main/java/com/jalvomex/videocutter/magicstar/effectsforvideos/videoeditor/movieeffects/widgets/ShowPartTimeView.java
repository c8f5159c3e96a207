/*
 * Renders a timeline strip where each time range in the part list becomes a coloured bar, placed
 * in proportion to the total duration across the view's width. Callers set the total time, the
 * list and the current play time. setPartList and setPlayTime trigger a redraw, and update forces
 * one. A range takes its colour from the palette by list position the first time it is drawn.
 * After that the colour is cached by hash code, so the range keeps it as the list grows or
 * reorders.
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

public class ShowPartTimeView extends View {


    private Paint paint;
    private List<? extends TimeRange> partList;
    private RectF rect;
    private long totalTime;
    private long playTime;
    /**
     * Maps a range's hashCode to its colour. Ranges with equal hash codes share one entry and so
     * one colour.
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

    /**
     * Six-digit entries parse as fully opaque, while eight-digit ones carry their own alpha byte
     * in front.
     */
    private int[] acolors={
            Color.parseColor("#E2FFFC00"),
            Color.parseColor("#E200FFC6"),
            Color.parseColor("#E2D400FF"),
            Color.parseColor("#E2FF75BA"),
            Color.parseColor("#E200EDFF"),
            Color.parseColor("#01FFB4"),
            Color.parseColor("#DEDEDE"),
            Color.parseColor("#1F9DFF"),
            Color.parseColor("#FF6B7D"),
            Color.parseColor("#D6A388")
    };

    public ShowPartTimeView(Context context) {
        super(context);
        iniView();
    }

    public ShowPartTimeView(Context context, @Nullable AttributeSet attrs) {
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
            for(TimeRange l:partList){
                // With ten colours, the eleventh range (position 10) wraps back to the first
                // colour.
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
                j++;
                double b=l.getStartTime();
                // For example, totalTime 10000, start 2000, end 5000 and width 500 give a bar from
                // x 100 to x 250. totalTime must be set to a positive value first, because
                // dividing a double by 0 gives infinity or NaN rather than an exception.
                float a=(float) (b/totalTime);
                float aa=a*getWidth();

                // an open-ended part reaches up to the current play time
                double c;
                if(l.getEndTime()==Long.MAX_VALUE){
                    c=playTime;
                }else{
                    c = l.getEndTime();
                }
                float d=(float) (c/totalTime);
                float dd=d*getWidth();

                // Each bar fills the full height of the view, so overlapping ranges paint over
                // each other in list order.
                rect.set(aa,0,dd,getHeight());
                canvas.drawRect(rect,paint);
            }
        }
    }

    public void setTotalTime(long totalTime) {
        // Does not redraw, so the new scale appears at the next invalidate.
        this.totalTime = totalTime;
    }

    public void setPlayTime(long playTime) {
        this.playTime = playTime;
        // Skips the redraw when there is no list, since onDraw would draw nothing.
        if(partList!=null){
            invalidate();
        }
    }

    public TimeRange getSelectPart(){

        // Returns the last range in the list, or null when the list is null or empty.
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

    public void update(){
        invalidate();
    }


}
