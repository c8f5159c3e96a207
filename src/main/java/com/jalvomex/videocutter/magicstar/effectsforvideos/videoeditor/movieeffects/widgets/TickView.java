/*
 * Draws a time ruler. Ticks are spaced tickWidth apart across viewWidth, and every fourth tick is
 * drawn long and labelled with an mm:ss time proportional to its position in totalTime. Sizes are
 * converted from dp to px in the constructor. The caller supplies viewWidth and totalTime through
 * setters that do not redraw.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class TickView extends View {
    /**
     * These start as dp values and are converted to px in the constructor. setTickWidth stores its
     * argument unconverted, so it expects px.
     */
    private int tickWidth = 30;
    private int smallTick = 3;
    private int bigTick = 10;

    private int strokeWidth = 1;

    private int textSize = 9;
    private int textBase = 8;
    private int textOutWidth = 36;
    private int textOffset = 3;

    private int viewWidth;
    private long totalTime;

    private Paint paint;
    private SimpleDateFormat formatter;

    private Paint textPaint;

    public TickView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        tickWidth = ScreenInfoUtil.dip2px(getContext(), tickWidth);
        smallTick = ScreenInfoUtil.dip2px(getContext(), smallTick);
        bigTick = ScreenInfoUtil.dip2px(getContext(), bigTick);
        strokeWidth = ScreenInfoUtil.dip2px(getContext(), strokeWidth);

        textSize = ScreenInfoUtil.dip2px(getContext(), textSize);
        textBase = ScreenInfoUtil.dip2px(getContext(), textBase);
        textOutWidth = ScreenInfoUtil.dip2px(getContext(), textOutWidth);
        textOffset = ScreenInfoUtil.dip2px(getContext(), textOffset);

        paint = new Paint();
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#979797"));

        formatter = new SimpleDateFormat("mm:ss");
        // GMT keeps milliseconds formatted as elapsed time rather than local clock time. With no
        // hour field, 61 minutes shows as 01:00.
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

        textPaint = new Paint();
        textPaint.setTextSize(textSize);
        textPaint.setColor(Color.parseColor("#979797"));
        textPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Integer division. For example, viewWidth 900 and tickWidth 90 give count 10, so there
        // are ticks 0..10 and labels at 0, 4 and 8.
        int count = viewWidth / tickWidth;

        // Every fourth tick is drawn long and labelled
        for (int i = 0; i <= count; ++i){
            int x = tickWidth * i;

            if(i % 4 == 0){
                canvas.drawLine(x, 0, x, bigTick, paint);
            }else{
                canvas.drawLine(x, 0, x, smallTick, paint);
            }
        }

        for (int i = 0; i <= count; i += 4){
            int x = tickWidth * i + textOffset;

            // The label time is i/count of totalTime. With count 10 and totalTime 25000, the
            // labels are 0, 10000 and 20000, shown as 00:00s, 00:10s and 00:20s. When count is 0,
            // 0/0 gives NaN and the cast yields 0.
            long tmp = (long) ((float) totalTime * i / count);

            // textBase is the text baseline measured from the top, so labels sit below the short
            // ticks.
            canvas.drawText(formatter.format(tmp) + "s", x, textBase, textPaint);
        }
    }

    /**
     * Does not invalidate, so a redraw must be requested separately.
     */
    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public int getTextOutWidth() {
        return textOutWidth;
    }

    public void setTickWidth(int tickWidth) {
        this.tickWidth = tickWidth;
    }

    public void setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
    }
}
