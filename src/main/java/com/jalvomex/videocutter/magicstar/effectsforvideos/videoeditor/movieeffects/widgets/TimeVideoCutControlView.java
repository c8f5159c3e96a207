/*
 * Draws a trim bar over a clip's timeline and lets the user drag the start handle, the end handle
 * or the centre grip, which shifts the whole range. Times share totalTime's unit and map to x as
 * time / totalTime * viewWidth, so setTotalTime, setStartTime, setEndTime and setViewWidth need
 * calling before the first draw; with totalTime or viewWidth zero the positions are not usable.
 * onDraw rebuilds the handle rectangles each frame and onTouchEvent hit-tests against those from
 * the last draw. Start and end changes reach TimeVideoCutControlListener while dragging; a range
 * shift is reported once, on release.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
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

/**
 * Description: 时间裁剪的控制控件
 */

public class TimeVideoCutControlView extends View {
    //总时间
    private long totalTime;
    //开始时间
    private long startTime;
    //结束时间
    private long endTime;
    //当前编辑view宽度
    private int viewWidth;
    //背景颜色
    private int bgColor = Color.parseColor("#33000000");
    //生命条颜色
    private int lifeColor = Color.parseColor("#33000000");
    //画笔
    private Paint linePaint;
    private Paint lineCutPaint;
    /**
     * Fill paint for the two darkened bar sections lying outside the selected range.
     */
    private Paint lineCutleftPaint;
    private Paint thumbPaint;
    private Paint timePaint;
    //把手高
    private int thumbHeight = 80;
    //把手宽
    private int thumbWidth = 12;
    //中间icon宽
    private int chumbWidth = 15;
    //线高
    private int barHeight = 40;
    //把手圆圈直径
    private int thumbCircleSize = 10;
    //把手圆圈边宽度
    private int thumbStrokeWidth = 1;
    //圆角
    private float lineRadius = 0f;
    //中间icon高
    private float centIconHeight = 15f;
    //中间icon宽
    private float centIconWidth;
    //左icon
    private Bitmap leftBitmap;
    private Bitmap rightBitmap;
    //偏差 四个
    private float maginOffset = 4;
    //边宽
    private int iconWidth = 13;
    //矩形
    private RectF lineLeftRect;
    private RectF lineRightRect;
    //icon图片路径
    private String leftPath = "time_fx/img_edit_trim_adjust.png";
    /**
     * Same asset as leftPath, so both handles show one image.
     */
    private String rightPath = "time_fx/img_edit_trim_adjust.png";
    //线矩形
    private RectF lineRect;
    //开始时间所在区域
    private RectF sThumbRect;
    //结束时间所在区域
    private RectF eThumbRect;

    /**
     * Hit area for the centre grip, rebuilt each draw midway between the two mask edges; grabbing
     * it moves the whole range.
     */
    private RectF cThumbRect;
    //开始拖动
    private RectF sTouchRect;
    //结束拖动
    private RectF eTouchRect;

    private RectF cTouchRect;
    //移动开始或者结束
    private int moveThumb;
    //是否开始移动
    private boolean touchFlag;
    //滑动x坐标
    private float touchX;
    //时间
    private SimpleDateFormat formatter;
    //文字范围
    private Rect timeTextRect;

    /**
     * May stay null; every callback is skipped while it is.
     */
    private TimeVideoCutControlListener listener;

    public TimeVideoCutControlView(Context context) {
        super(context);
        iniView();
    }

    /**
     * Only this constructor, used for XML inflation, switches to a software layer; the code-only
     * one keeps the default layer type.
     */
    public TimeVideoCutControlView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        iniView();
    }

    private void iniView() {
        // Sizes are declared in dp and overwritten here with pixel values, so every later use of
        // these fields is in pixels.
        thumbWidth = ScreenInfoUtil.dip2px(getContext(), thumbWidth);
        thumbHeight = ScreenInfoUtil.dip2px(getContext(), thumbHeight);
        chumbWidth = ScreenInfoUtil.dip2px(getContext(), chumbWidth);
        barHeight = ScreenInfoUtil.dip2px(getContext(), barHeight);
        thumbCircleSize = ScreenInfoUtil.dip2px(getContext(), thumbCircleSize);
        thumbStrokeWidth = ScreenInfoUtil.dip2px(getContext(), thumbStrokeWidth);
        lineRadius = ScreenInfoUtil.dip2px(getContext(), lineRadius);
        centIconHeight = ScreenInfoUtil.dip2px(getContext(), centIconHeight);
        maginOffset = ScreenInfoUtil.dip2px(getContext(), maginOffset);
        iconWidth = ScreenInfoUtil.dip2px(getContext(), iconWidth);


        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(lifeColor);

        lineCutleftPaint = new Paint();
        lineCutleftPaint.setStyle(Paint.Style.FILL);
        lineCutleftPaint.setColor(lifeColor);

        lineCutPaint = new Paint();
        lineCutPaint.setStrokeWidth(thumbStrokeWidth);
        lineCutPaint.setStyle(Paint.Style.STROKE);
        lineCutPaint.setColor(lifeColor);
        lineCutPaint.setAntiAlias(true);
        // Dashes 3 px long with 3 px gaps, starting at phase 0.
        lineCutPaint.setPathEffect(new DashPathEffect(new float[]{3, 3}, 0));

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
        lineLeftRect = new RectF();
        lineRightRect = new RectF();
        // Needs the three paints above to exist, since it writes lifeColor into each of them.
        updateContent();
        formatter = new SimpleDateFormat("mm:ss", Locale.US);
        // UTC keeps a millisecond count free of any zone offset, so 75000 formats as 01:15.
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

        timePaint = new Paint();
        timePaint.setAntiAlias(true);
        timePaint.setColor(Color.WHITE);
        timePaint.setTextSize(ScreenInfoUtil.dip2px(getContext(), 15));
        timePaint.setTypeface(RightVideoApplication.TextFont);
        leftBitmap = BitmapLoader.getImageFromAssets(getResources(), leftPath);
        rightBitmap = BitmapLoader.getImageFromAssets(getResources(), rightPath);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: totalTime 10000, startTime 2500 and viewWidth 800 put the start at x = 200; the
        // end is mapped the same way.
        float startTimeX = (float) (startTime / (double) totalTime) * viewWidth;
        float endTimeX = (float) (endTime / (double) totalTime) * viewWidth;


        // Midpoint of the two mask edges, each shifted right by maginOffset; the centre grip is
        // placed around it.
        float cenTimeX = ((startTimeX + maginOffset) + (endTimeX + maginOffset)) / 2f;
        float cenTimeY = (thumbHeight-centIconHeight)/2f;
        //线
        float y = ScreenInfoUtil.dip2px(getContext(), 1);
        float z = (thumbCircleSize - ScreenInfoUtil.dip2px(getContext(),2))/2 ;
        float m = ScreenInfoUtil.dip2px(getContext(), 5);
        float n = ScreenInfoUtil.dip2px(getContext(), 20);
        // The start handle sits 1 dp right of startTimeX; its icon is centred on that x and
        // stretched from 20 dp to 60 dp down, while sThumbRect below spans the full height.
        float a = startTimeX+y;
        float b1 = thumbHeight - thumbCircleSize / 2 - m;
        float rightX = a - iconWidth / 2f;
        float rightY = b1 / 2f;


        cThumbRect.set(cenTimeX-centIconWidth/2f, cenTimeY, cenTimeX+centIconWidth/2F, cenTimeY + centIconHeight);

        // Centres the bar vertically in the handle height: with 80 dp and 40 dp the bar runs from
        // 20 dp to 60 dp.
        float off = (thumbHeight - barHeight) / 2f;
        int sidex = ScreenInfoUtil.dip2px(getContext(),3);
        // Masks run from 0 to the start edge and from the end edge to 3 dp plus maginOffset past
        // viewWidth, leaving the selected part of the bar uncovered.
        lineLeftRect.set(0, off, (startTimeX+maginOffset), off + barHeight);
        canvas.drawRoundRect(lineLeftRect, lineRadius, lineRadius, lineCutleftPaint);

        lineRightRect.set(endTimeX +maginOffset, off, viewWidth+sidex+maginOffset, off + barHeight);
        canvas.drawRoundRect(lineRightRect, lineRadius, lineRadius, lineCutleftPaint);

        canvas.drawBitmap(leftBitmap, new Rect(0, 0, leftBitmap.getWidth(), leftBitmap.getHeight()), new RectF(rightX , n,
                iconWidth + rightX, n * 3), null);

        sThumbRect.set(a, 0, a  + thumbCircleSize, thumbHeight);

        // The end handle mirrors the start one, placed 1 dp left of endTimeX.
        a = endTimeX-y;
        b1 = thumbHeight - thumbCircleSize / 2 - m;
        rightX = a - iconWidth / 2f;
        rightY = b1 / 2f;

        canvas.drawBitmap(rightBitmap, new Rect(0, 0, rightBitmap.getWidth(), rightBitmap.getHeight())
                , new RectF(rightX, n,
                iconWidth + rightX, n * 3), null);
        eThumbRect.set(a, 0, a + thumbCircleSize , thumbHeight);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on ACTION_DOWN, when nothing was hit, means this view gets no further
        // events of that gesture.
        touchFlag = false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Touch areas copy the last drawn rectangles and widen them by 3 dp on each side,
            // horizontally only.
            int x = ScreenInfoUtil.dip2px(getContext(),3);
            sTouchRect.set(sThumbRect);
            sTouchRect.left = sTouchRect.left - x;
            sTouchRect.right = sTouchRect.right + x;

            eTouchRect.set(eThumbRect);
            eTouchRect.left = eTouchRect.left - x;
            eTouchRect.right = eTouchRect.right + x;

            cTouchRect.set(cThumbRect);
            cTouchRect.left = cTouchRect.left - x;
            cTouchRect.right = cTouchRect.right + x;
            //把手拖拽的区域比把手矩形大，至少为3dp
            if (eTouchRect.contains(event.getX(), event.getY())) {
                // The end handle is tested first, so where the widened start and end areas overlap
                // a touch grabs the end.
                touchFlag = true;
                touchX = event.getX();
                // 2 marks the end handle, 1 the start and 3 the centre grip; the value stays until
                // the next hit on ACTION_DOWN, so MOVE and UP act on it.
                moveThumb = 2;
            } else if (sTouchRect.contains(event.getX(), event.getY())) {
                touchFlag = true;
                touchX = event.getX();
                moveThumb = 1;
            }else if (cTouchRect.contains(event.getX(), event.getY())) {
                touchFlag = true;
                touchX = event.getX();
                moveThumb = 3;
            } else {
                touchFlag = false;
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            touchFlag = true;
            // Pixel delta turned into time: a 40 px drag on an 800 px view with totalTime 10000
            // gives 500.
            double changTime = (event.getX() - touchX) / viewWidth * totalTime;
            if (moveThumb == 1) {
                // A move that would leave [0, endTime) is ignored without updating touchX, so the
                // next move measures from the last accepted point; += on the long truncates the
                // fractional part.
                if (0 <= startTime + changTime && startTime + changTime < endTime) {
                    startTime += changTime;
                    touchX = event.getX();
                    if (listener != null) {
                        listener.onChangeStart(startTime);
                    }
                }
            } else if(moveThumb==2){
                // The end must stay at or below totalTime and above startTime; rejected moves keep
                // touchX as in the start case.
                if (totalTime >= endTime + changTime && this.endTime + changTime > this.startTime) {
                    endTime += changTime;

                    touchX = event.getX();
                    if (listener != null) {
                        listener.onChangeEnd(endTime);
                    }
                }
            }else if(moveThumb ==3){
                // Clamps the shift to [-startTime, totalTime - endTime] so the range keeps its
                // length inside the timeline: with startTime 1000 a shift of -1500 becomes -1000.
                // No callback fires here; the result goes out on release.
                changTime = Math.max(-startTime, Math.min(changTime, totalTime - endTime));
                this.startTime += changTime;

                this.endTime += changTime;

                touchX = event.getX();
            }
            // Redraws on every move, including rejected ones.
            invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Reads moveThumb left from ACTION_DOWN, so the range is reported when the last
            // grabbed area was the centre grip.
            if(moveThumb == 3&& listener!=null){
                listener.onMoveTime(startTime,endTime);
            }
            touchFlag = false;
        }

        return touchFlag;
    }

    private void updateContent() {
        lineCutPaint.setColor(lifeColor);
        linePaint.setColor(lifeColor);
        lineCutleftPaint.setColor(lifeColor);
    }

    /**
     * Unlike the time setters, this repaints at once.
     */
    public void setLifeColor(int lifeColor) {
        this.lifeColor = lifeColor;
        lineCutPaint.setColor(lifeColor);
        linePaint.setColor(lifeColor);
        lineCutleftPaint.setColor(lifeColor);
        this.invalidate();
    }

    public void setListener(TimeVideoCutControlListener listener) {
        this.listener = listener;
    }

    /**
     * Does not invalidate; the value takes effect on the next draw, as with the other time and
     * width setters.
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
     * Callbacks carry the view's updated times in totalTime units, already truncated to long.
     */
    public interface TimeVideoCutControlListener {
        void onChangeStart(long starTime);

        void onChangeEnd(long endTime);
        void onMoveTime(long starTime,long endTime);
    }
}
