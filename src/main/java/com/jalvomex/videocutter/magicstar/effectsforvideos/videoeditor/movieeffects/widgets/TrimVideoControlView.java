/*
 * Draws a trim frame over a video timeline with a draggable handle at each end and the selected
 * length centred inside as mm:ss. Time maps to x as time / totalTime * viewWidth, so setTotalTime,
 * setStartTime, setEndTime and setViewWidth need calling before the first draw. onDraw positions
 * the handle rectangles each frame and onTouchEvent hit-tests against those from the last draw;
 * dragging a handle updates startTime or endTime and reports it through TrimControlListener.
 * release recycles both handle bitmaps, after which onDraw skips them but still draws frame and
 * text.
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

import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.R;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.application.RightVideoApplication;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import mobi.alriro.lib.bitmap.BitmapLoader;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

/**
 * Description:  视频裁剪控件
 */

public class TrimVideoControlView extends View {
    //总时间
    private long totalTime;
    //开始时间
    private long startTime;
    //结束时间
    private long endTime;
    //播放时间
    private long playTime;
    //当前编辑view宽度
    private int viewWidth;
    //画笔
    private Paint framePaint;
    private Paint playPaint;
    private Paint maskPaint;
    //是否开始移动
    private boolean touchFlag;
    //移动开始或者结束
    private int moveThumb;
    //生命条颜色
    private int lifeColor = Color.parseColor("#FF00CA");
    //把手高
    private int thumbHeight = 60;
    //把手宽
    private int thumbWidth = 14;
    /**
     * Frame stroke width, in dp at declaration and in pixels after iniView.
     */
    private int strokeWidth = 2;
    //矩形
    private RectF frameRect;
    //开始时间所在区域
    private RectF sThumbRect;
    //结束时间
    private RectF eThumbRect;
    //文字范围
    private Rect timeTextRect;
    //滑动x坐标
    private float touchX;
    //画笔
    private Paint timePaint;
    //交互监听
    private TrimControlListener listener;

    /**
     * Handle images; release recycles and nulls both, and onDraw checks for that before drawing
     * them.
     */
    private Bitmap sThumbBitmap;
    private Bitmap eThumbBitmap;
    //时间
    private SimpleDateFormat formatter;

    public TrimVideoControlView(Context context) {
        super(context);
        iniView();
    }

    public TrimVideoControlView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    private void iniView() {
        thumbWidth = ScreenInfoUtil.dip2px(getContext(),thumbWidth);
        thumbHeight = ScreenInfoUtil.dip2px(getContext(),thumbHeight);
        strokeWidth = ScreenInfoUtil.dip2px(getContext(),strokeWidth);

        framePaint = new Paint();
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(lifeColor);
        framePaint.setStrokeWidth(strokeWidth);

        playPaint = new Paint();
        playPaint.setStyle(Paint.Style.FILL);
        playPaint.setColor(lifeColor);
        playPaint.setStrokeWidth(strokeWidth);

        maskPaint = new Paint();
        maskPaint.setStyle(Paint.Style.FILL);
        // Translucent fill for the selected range, drawn under the frame outline.
        maskPaint.setColor(Color.parseColor("#7fff00ca"));

        timePaint = new Paint();
        timePaint.setAntiAlias(true);
        timePaint.setColor(Color.WHITE);
        timePaint.setTextSize(ScreenInfoUtil.dip2px(getContext(), 15));
        timePaint.setTypeface(RightVideoApplication.TextFont);

        sThumbRect = new RectF();
        eThumbRect = new RectF();
        frameRect = new RectF();
        timeTextRect = new Rect();
        sThumbBitmap = BitmapLoader.getImageFromResource(getResources(), R.mipmap.img_trimvideo_left);
        eThumbBitmap = BitmapLoader.getImageFromResource(getResources(), R.mipmap.img_trimvideo_right);
        formatter = new SimpleDateFormat("mm:ss", Locale.US);
        // UTC, so a duration in milliseconds formats as minutes and seconds with no zone offset.
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float startTimeX = (float) (startTime / (double) totalTime) * viewWidth;
        float endTimeX = (float) (endTime / (double) totalTime) * viewWidth;
        // The start handle's left edge sits on startTimeX and the end handle's right edge on
        // endTimeX, so both handles lie inside the range.
        sThumbRect.set(startTimeX, 0, startTimeX + thumbWidth, thumbHeight);
        eThumbRect.set(endTimeX - thumbWidth, 0, endTimeX, thumbHeight);

        // The frame spans between handle centres and is inset by half the stroke top and bottom so
        // the outline stays within thumbHeight; thumbWidth / 2 and strokeWidth / 2 are integer
        // divisions.
        frameRect.set(startTimeX+thumbWidth/2, strokeWidth / 2, endTimeX - thumbWidth / 2, thumbHeight - strokeWidth / 2);
        // Fill first, then stroke, so the outline is drawn over the mask.
        canvas.drawRect(frameRect, maskPaint);
        canvas.drawRect(frameRect, framePaint);

        if (sThumbBitmap != null && !sThumbBitmap.isRecycled()) {
            canvas.drawBitmap(sThumbBitmap, new Rect(0, 0, sThumbBitmap.getWidth(), sThumbBitmap.getHeight()), sThumbRect, null);
        }

        if (eThumbBitmap != null && !eThumbBitmap.isRecycled()) {
            canvas.drawBitmap(eThumbBitmap, new Rect(0, 0, eThumbBitmap.getWidth(), eThumbBitmap.getHeight()), eThumbRect, null);
        }
        // The shown length is the range less 340 unless that goes negative; this local shadows the
        // totalTime field.
        long totalTime = endTime - startTime-340L;
        if(totalTime<0){
            totalTime = endTime - startTime;
        }
        String timeText;
        // Example: start 0 and end 5000 give 4660, which rounds to 5000 and shows 00:05; lengths
        // up to 1000 are formatted unrounded, so 800 shows 00:00.
        if(totalTime <= 1000){
            timeText =  formatter.format(totalTime);
        }else{
            long newTime = Math.round(totalTime/1000f)*1000;
            timeText =  formatter.format(newTime);
        }
        timePaint.getTextBounds(timeText, 0, timeText.length(), timeTextRect);
        // x centres the text's measured width between the two ends; y places the text bounds
        // midway in thumbHeight, subtracting top because it is negative above the baseline.
        canvas.drawText(timeText, (endTimeX - startTimeX) / 2f + startTimeX - timePaint.measureText(timeText) / 2, (thumbHeight - timeTextRect.height()) / 2f - timeTextRect.top, timePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on ACTION_DOWN with no handle hit stops this view getting the rest of
        // the gesture.
        touchFlag = false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Hit areas copy the last drawn handle rectangles widened 3 dp on each side; the end
            // handle is tested first, so it wins where both overlap.
            int x = ScreenInfoUtil.dip2px(getContext(),3);
            RectF sTouchRect = new RectF(sThumbRect);
            sTouchRect.left = sTouchRect.left - x;
            sTouchRect.right = sTouchRect.right + x;

            RectF eTouchRect = new RectF(eThumbRect);
            eTouchRect.left = eTouchRect.left - x;
            eTouchRect.right = eTouchRect.right + x;
            //把手拖拽的区域比把手矩形大，至少为3dp
            if (eTouchRect.contains(event.getX(), event.getY())) {
                touchFlag = true;
                touchX = event.getX();
                moveThumb = 2;
            } else if (sTouchRect.contains(event.getX(), event.getY())) {
                touchFlag = true;
                touchX = event.getX();
                moveThumb = 1;
            } else {
                touchFlag = false;
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            touchFlag = true;
            // Pixel delta turned into time: 40 px on an 800 px view with totalTime 10000 gives
            // 500.
            double changTime = (event.getX() - touchX) / viewWidth * totalTime;
            if (moveThumb == 1) {
                // A move leaving [0, endTime) is dropped and touchX kept, so the next delta counts
                // from the last accepted point; the long += truncates fractions.
                if (0 <= startTime + changTime && startTime + changTime < endTime ) {
                    startTime += changTime;
                    touchX = event.getX();
                    if (listener != null) {
                        listener.onChangeStart(startTime);
                    }
                }
            } else if (moveThumb == 2) {
                // The end stays within (startTime, totalTime]; this reads the totalTime field, not
                // the local from onDraw.
                if (totalTime >= endTime + changTime && this.endTime + changTime > this.startTime) {
                    endTime += changTime;
                    touchX = event.getX();
                    if (listener != null) {
                        listener.onChangeEnd(endTime);
                    }
                }
            }
            invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            touchFlag = false;
        }

        return touchFlag;
    }

    public void setListener(TrimControlListener listener) {
        this.listener = listener;
    }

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
     * Redraws at once, unlike the other setters, which wait for the next draw.
     */
    public void setPlayTime(long playTime) {
        this.playTime = playTime;
        invalidate();
    }

    /**
     * After this, onDraw skips the handle images but still draws the frame and time text.
     */
    public void release() {
        if (sThumbBitmap != null && !sThumbBitmap.isRecycled()) {
            sThumbBitmap.recycle();
        }
        if (eThumbBitmap != null && !eThumbBitmap.isRecycled()) {
            eThumbBitmap.recycle();
        }
        sThumbBitmap = null;
        eThumbBitmap = null;
    }

    public interface TrimControlListener {
        void onChangeStart(long starTime);

        void onChangeEnd(long endTime);
    }
}
