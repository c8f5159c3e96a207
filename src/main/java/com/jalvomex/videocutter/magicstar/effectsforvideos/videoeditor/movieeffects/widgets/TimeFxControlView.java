/*
 * Draws and edits a time range for an effect. startTime and endTime are mapped over totalTime onto
 * viewWidth. A coloured bar is drawn between them, with the start handle hanging below the bar,
 * the end handle rising above it, and an icon in the middle. Hit rectangles are computed in onDraw
 * and read in onTouchEvent, so touches only work after a draw. A drag moves the start, the end, or
 * the whole range. onChangeStart and onChangeEnd fire on each accepted move, while onMoveTime
 * fires only on release after a centre drag. The setters for times and width do not redraw.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.application.RightVideoApplication;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import mobi.alriro.lib.bitmap.BitmapLoader;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class TimeFxControlView extends View {
    private int bgColor = Color.parseColor("#33000000");
    private int lifeColor = Color.parseColor("#4CC6FF");

    /**
     * These start as dp values and are converted to px in iniView.
     */
    private int thumbHeight = 80;
    private int thumbWidth = 12;
    private int chumbWidth = 15;
    private int barHeight = 40;
    private int thumbCircleSize = 10;

    private int thumbStrokeWidth = 2;
    private float lineRadius = 2;

    /**
     * Derived from the icon's aspect ratio in loadCenterIcon. It stays 0 while no icon is loaded,
     * which gives the centre rectangle zero width.
     */
    private float centIconWidth;
    private float centIconHeight = 15;
    /**
     * A horizontal shift added to both ends of the range.
     */
    private float maginOffset = 4;

    private long totalTime;
    private int viewWidth;
    private long startTime;
    private long endTime;

    /**
     * 1 means start, 2 means end and 3 means centre. The value is kept after release and is only
     * replaced on the next hit.
     */
    private int moveThumb;

    private Paint linePaint;
    private Paint strokeCirclePaint;
    private Paint thumbPaint;
    private RectF lineRect;
    private RectF sThumbRect;
    private RectF eThumbRect;
    private RectF cThumbRect;
    private RectF sTouchRect;
    private RectF cTouchRect;
    private RectF eTouchRect;
    private Bitmap cThumbBitmap;
    private String centIconPath;

    private Paint timePaint;
    private Rect timeTextRect;
    private SimpleDateFormat formatter;

    private boolean touchFlag;
    /**
     * The x position of the last accepted move. Rejected moves leave it unchanged, so their
     * distance carries over to the next move.
     */
    private float touchX;

    private TimeFxControlListener listener;

    public TimeFxControlView(Context context) {
        super(context);
        iniView();
    }

    public TimeFxControlView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }


    private void iniView(){
        thumbWidth = ScreenInfoUtil.dip2px(getContext(), thumbWidth);
        thumbHeight = ScreenInfoUtil.dip2px(getContext(), thumbHeight);
        chumbWidth = ScreenInfoUtil.dip2px(getContext(), chumbWidth);
        barHeight = ScreenInfoUtil.dip2px(getContext(), barHeight);
        thumbCircleSize = ScreenInfoUtil.dip2px(getContext(), thumbCircleSize);
        thumbStrokeWidth = ScreenInfoUtil.dip2px(getContext(), thumbStrokeWidth);
        lineRadius = ScreenInfoUtil.dip2px(getContext(), lineRadius);
        centIconHeight = ScreenInfoUtil.dip2px(getContext(), centIconHeight);
        maginOffset = ScreenInfoUtil.dip2px(getContext(), maginOffset);

        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(lifeColor);

        strokeCirclePaint = new Paint();
        strokeCirclePaint.setStrokeWidth(thumbStrokeWidth);
        strokeCirclePaint.setStyle(Paint.Style.STROKE);
        strokeCirclePaint.setColor(lifeColor);
        strokeCirclePaint.setAntiAlias(true);

        thumbPaint = new Paint();
        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setColor(Color.WHITE);
        thumbPaint.setAntiAlias(true);

        sThumbRect = new RectF();
        eThumbRect = new RectF();
        cThumbRect = new RectF();
        lineRect = new RectF();

        sTouchRect = new RectF();
        cTouchRect = new RectF();
        eTouchRect = new RectF();

        timeTextRect = new Rect();

        // centIconPath is still null here, so only the colours are applied and no bitmap is
        // loaded.
        updateContent();

        formatter = new SimpleDateFormat("mm:ss", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

        timePaint = new Paint();
        timePaint.setAntiAlias(true);
        timePaint.setColor(Color.WHITE);
        timePaint.setTextSize(ScreenInfoUtil.dip2px(getContext(), 15.0f));
        timePaint.setTypeface(RightVideoApplication.TextFont);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // totalTime must be non-zero before drawing. For example, total 10000, start 2500, end
        // 7500 and width 800 give fx 200 and fx2 600, before maginOffset is added.
        float fx = (float) (startTime / (double) totalTime) * viewWidth;
        float fx2 = (float) (endTime / (double) totalTime) * viewWidth;

        fx += maginOffset;
        fx2 += maginOffset;

        float y = thumbHeight / 2f;

        float cf = (fx + fx2) / 2;

        float stokeSize = ScreenInfoUtil.dip2px(getContext(), 1.0f);

        // Integer division yields the inner ring radius: half of thumbCircleSize minus 2dp,
        // leaving a white rim inside the coloured stroke.
        float innerCircleSize = (thumbCircleSize - ScreenInfoUtil.dip2px(getContext(), 2.0f)) / 2;
        float offsetHeight = ScreenInfoUtil.dip2px(getContext(), 5.0f);
        //=====================绘制开始时间控制的线段和小圆球====================================
        canvas.drawLine(fx + stokeSize, thumbHeight / 2, fx + stokeSize, thumbHeight - thumbCircleSize / 2 - offsetHeight, strokeCirclePaint);
        canvas.drawCircle(fx + stokeSize, thumbHeight - thumbCircleSize / 2 - offsetHeight, thumbCircleSize / 2, thumbPaint);
        canvas.drawCircle(fx + stokeSize, thumbHeight - thumbCircleSize / 2 - offsetHeight, innerCircleSize, strokeCirclePaint);

        // The start hit area is the lower half of the view, from the handle line rightward by one
        // circle size.
        sThumbRect.set(fx + stokeSize, thumbHeight / 2, fx + stokeSize + thumbCircleSize, thumbHeight);
        //=====================绘制结束时间控制的线段和小圆球====================================
        canvas.drawLine(fx2 - stokeSize, thumbCircleSize / 2 + offsetHeight, fx2 - stokeSize, thumbHeight / 2, strokeCirclePaint);
        canvas.drawCircle(fx2 - stokeSize, thumbCircleSize / 2 + offsetHeight, thumbCircleSize / 2, thumbPaint);
        canvas.drawCircle(fx2 - stokeSize, thumbCircleSize / 2 + offsetHeight, innerCircleSize, strokeCirclePaint);

        // The end hit area is the upper half, also extending rightward from the handle line.
        eThumbRect.set(fx2 - stokeSize, 0, fx2 - stokeSize + thumbCircleSize, thumbHeight / 2);
        //=====================计算中间控制按钮的区域====================================
        cThumbRect.set(cf - centIconWidth / 2, (thumbHeight - centIconHeight) / 2, cf + centIconWidth / 2, (thumbHeight - centIconHeight) / 2 + centIconHeight);

        //=====================绘制横线====================================
        canvas.drawLine(fx, y, fx2, y, linePaint);
        //=====================绘制时间段条====================================
        float top = (thumbHeight - barHeight) / 2f;
        lineRect.set(fx, top, fx2, top + barHeight);
        canvas.drawRoundRect(lineRect, lineRadius, lineRadius, linePaint);
        //=====================绘制中间按钮的图片====================================
        if(cThumbBitmap != null && !cThumbBitmap.isRecycled()){
            // Stretches the whole bitmap into cThumbRect.
            canvas.drawBitmap(cThumbBitmap, new Rect(0, 0, cThumbBitmap.getWidth(), cThumbBitmap.getHeight()), cThumbRect, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on a down event that misses every handle means no further events arrive
        // for that gesture. Every move returns true and release returns false.
        touchFlag = false;

        if(event.getAction() == MotionEvent.ACTION_DOWN){
            // Hit areas are widened by 3dp horizontally only. They are tested as end, then start,
            // then centre, so where the centre area overlaps a handle, the handle wins.
            int offset = ScreenInfoUtil.dip2px(getContext(), 3.0f);
            sTouchRect.set(sThumbRect);
            sTouchRect.left -= offset;
            sTouchRect.right += offset;
            eTouchRect.set(eThumbRect);
            eTouchRect.left += -offset;
            eTouchRect.right += offset;
            cTouchRect.set(cThumbRect);
            cTouchRect.left -= offset;
            cTouchRect.right += offset;

            if(eTouchRect.contains(event.getX(), event.getY())){
                touchFlag = true;
                touchX = event.getX();
                moveThumb = 2;
            }else if(sTouchRect.contains(event.getX(), event.getY())){
                touchFlag = true;
                touchX = event.getX();
                moveThumb = 1;
            }else if(cTouchRect.contains(event.getX(), event.getY())){
                touchFlag = true;
                touchX = event.getX();
                moveThumb = 3;
            }else{
                touchFlag = false;
            }
        }else if(event.getAction() == MotionEvent.ACTION_MOVE){
            touchFlag = true;

            float l = event.getX() - touchX;
            // Converts the pixel distance to time. For example, with width 800 and total 10000, a
            // 40 px drag is 500.
            double t = l / viewWidth * totalTime;

            if(moveThumb == 1){
                // Keeps 0 <= start < end. A move that would break this is ignored.
                if(0 <= startTime + t && startTime + t < endTime){
                    startTime += t;
                    touchX = event.getX();
                    if(listener != null){
                        listener.onChangeStart(startTime);
                    }
                }
            }else if(moveThumb == 2){
                // Keeps start < end <= totalTime.
                if(totalTime >= endTime + t && endTime + t > startTime){
                    endTime += t;
                    touchX = event.getX();
                    if(listener != null){
                        listener.onChangeEnd(endTime);
                    }
                }
            }else if(moveThumb == 3){
                // Clamps the shift so the range stays inside 0..totalTime and keeps its length.
                // For example, start 1000, end 4000, total 10000 and t -1500 clamp to -1000,
                // giving 0..3000. The compound assignments narrow the double to long, which drops
                // any fraction.
                t = Math.max(-startTime, Math.min(t, totalTime - endTime));
                startTime += t;
                endTime += t;
                touchX = event.getX();
            }

            invalidate();
        }else if(event.getAction() == MotionEvent.ACTION_UP){
            // A centre drag reports only once, on release. Start and end drags report on every
            // move.
            if(moveThumb == 3){
                if(listener != null) {
                    listener.onMoveTime(startTime, endTime);
                }
            }
            touchFlag = false;
        }
        return touchFlag;
    }

    /**
     * Changes the colour and the icon together and then redraws.
     */
    public void reSetData(int lifeColor, String centIconPath){
        this.lifeColor = lifeColor;
        this.centIconPath = centIconPath;
        updateContent();
        invalidate();
    }

    private void updateContent(){
        strokeCirclePaint.setColor(lifeColor);
        linePaint.setColor(lifeColor);
        loadCenterIcon(centIconPath);
    }

    /**
     * Recycles the old bitmap first. With a null path the recycled bitmap stays referenced (onDraw
     * skips it) and centIconWidth is unchanged. For example, a 60×30 icon with centIconHeight 45
     * px gives a width of 90.
     */
    public void loadCenterIcon(String centIconPath){
        this.centIconPath = centIconPath;
        if(cThumbBitmap != null && !cThumbBitmap.isRecycled()){
            cThumbBitmap.recycle();
        }
        if(centIconPath != null){
            cThumbBitmap = BitmapLoader.loadBitmap(getResources(), centIconPath);
            centIconWidth = cThumbBitmap.getWidth() / (float)cThumbBitmap.getHeight() * centIconHeight;
        }
    }


    /**
     * Updates only the colours and does not reload the icon, unlike reSetData.
     */
    public void setLifeColor(int lifeColor) {
        this.lifeColor = lifeColor;
        strokeCirclePaint.setColor(lifeColor);
        linePaint.setColor(lifeColor);
        invalidate();
    }

    public void setListener(TimeFxControlListener listener) {
        this.listener = listener;
    }


    /**
     * These setters do not invalidate. Call invalidate after changing them.
     */
    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }


    public void setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
    }

    /**
     * Times are reported in the same units as totalTime.
     */
    public interface TimeFxControlListener{
        void onChangeStart(long time);
        void onChangeEnd(long time);
        void onMoveTime(long sTime, long eTime);
    }
}
