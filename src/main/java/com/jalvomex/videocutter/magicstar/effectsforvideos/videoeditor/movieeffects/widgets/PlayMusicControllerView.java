/*
 * A horizontal range selector for a music track. Two drawable thumbs mark a start and end on a
 * bar, and their x positions are turned into times in the track and reported through the listener.
 * setTime sets the track length and the widest allowed window, and makes the thumbs visible.
 * onTouchEvent then moves one thumb per drag, keeps the gap between minSize and mValidDistance,
 * and reports both times on every move. setPlayProgress moves a white play line that starts at the
 * left thumb. Drawing only reads the fields that touches and setters update, and updateView asks
 * for a redraw.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.R;

import mobi.alriro.lib.sysutillib.DensityUtil;

/**
 * 自己添加音乐的UI,选取自己想要的音乐的片段
 */
public class PlayMusicControllerView extends View {
    /**
     * mFlag holds the thumb grabbed on ACTION_DOWN, so later MOVE events know which thumb to move
     * and UP knows whether to report the end of a drag.
     */
    private static final int CLICK_INVALID = -1;
    private static final int CLICK_PLAY = 0;
    private static final int CLICK_LEFT = 1;
    private static final int CLICK_RIGHT = 2;
    private static final int CLICK_LINE = 3;

    private int mFlag = CLICK_INVALID;
    /**
     * Usable track length in pixels, mWidth - operationSize; x maps to time as (x -
     * operationSize/2) / bgBarWidth * musicTime.
     */
    private float bgBarWidth;
    private long musicTime;
    /**
     * 真正播放的时间
     */
    private long playTime;
    /**
     * Left animate thumb x position.
     */
    private float mLeftThumbX;

    /**
     * Left animate thumb y position.
     */
    private float mLeftThumbY;

    /**
     * Right animate thumb x position.
     */
    private float mRightThumbX;

    /**
     * Right animate thumb y position.
     */
    private float mRightThumbY;

    /**
     * Width view.
     */
    private int mWidth;

    /**
     * Height view.
     */
    private int mHeight;

    /**
     * X position of the play point; the white play line runs from the left thumb to here.
     */
    private float mPlayDistance;
    private float mPlayThumbX;
    private float mPlayThumbY;
    private float mPlayEndX;
    private float mPlayEndY;
    /**
     * Widest allowed gap between the thumbs in pixels, set by setTime as the share of the bar that
     * the outer time covers.
     */
    private float mValidDistance;

    private Drawable left;
    private Drawable right;

    /**
     * Background color of bar.
     */
    private int bgBarColor = Color.parseColor("#D8D8D8");

    /**
     * Animate Background color.
     */
    private int barColor = Color.parseColor("#ff00ca");

    /**
     * Animate line height.
     */
    private float barHeight = 2f;
    /**
     * mPlayThumb size.
     */
    private float playSize = 16;
    private float operationSize = 20;
    /**
     * Paint.
     */
    private Paint mBgBarPaint;
    private Paint mBarPaint;
    private Paint mPlayBarPaint;
    private Paint mButtonPaint;
    /**
     * listener.
     */
    private OnMusicPlayControllerListener listener;
    /**
     * left and right choose
     */
    private boolean above;
    /**
     * While true the thumbs are neither drawn nor touchable. It starts true, setTime clears it,
     * and a tap on the bar between the thumbs toggles it.
     */
    private boolean showPlayThumb = true;
    /**
     * 最小的间距
     */
    private int minSize = 10;

    public PlayMusicControllerView(Context context) {
        this(context, null);
    }

    public PlayMusicControllerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayMusicControllerView(Context context, @Nullable AttributeSet attrs,
                                   int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Sizes are given in dp and converted to pixels once here, so all later geometry and hit
        // testing is in pixels.
        barHeight = DensityUtil.dip2px(context, barHeight);
        playSize = DensityUtil.dip2px(context, playSize);
        operationSize = DensityUtil.dip2px(context, operationSize);
        minSize = DensityUtil.dip2px(context, minSize);

        left = getResources().getDrawable(R.mipmap.img_mymusic_left);
        right = getResources().getDrawable(R.mipmap.img_mymusic_right);

        mPlayBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPlayBarPaint.setColor(Color.WHITE);
        mPlayBarPaint.setStyle(Paint.Style.STROKE);
        mPlayBarPaint.setStrokeWidth(barHeight);

        mBgBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mButtonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mButtonPaint.setColor(Color.WHITE);

        mBgBarPaint.setStrokeWidth(barHeight);
        mBgBarPaint.setStyle(Paint.Style.STROKE);

        mBarPaint.setStyle(Paint.Style.STROKE);
        mBarPaint.setStrokeWidth(barHeight);

        // Placeholder positions only; the thumbs stay hidden until setTime places them.
        mLeftThumbX = operationSize / 2;
        mRightThumbX = mLeftThumbX + operationSize / 2;

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        mHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();

        // Thumb centres run from operationSize/2 to mWidth - operationSize/2, so the thumb
        // drawables, operationSize wide, stay inside the view.
        bgBarWidth = mWidth - operationSize;

        mLeftThumbY = mHeight / 2;
        mRightThumbY = mLeftThumbY;

        mPlayThumbY = mLeftThumbY;
        mPlayEndY = mLeftThumbY;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Colours are applied to the paints on every draw, so setBgBarColor and setBarColor take
        // effect at the next redraw.
        mBgBarPaint.setColor(bgBarColor);
        mBarPaint.setColor(barColor);

        drawBgBar(canvas);
        drawBar(canvas);
        drawPlayLine(canvas);
        // The thumb drawn last sits on top; when above is set, the right thumb covers the left.
        if (!showPlayThumb) {
            if (above) {
                drawLeftThumb(canvas);
                drawRightThumb(canvas);
            } else {
                drawRightThumb(canvas);
                drawLeftThumb(canvas);
            }
        }
    }

    private void drawBgBar(Canvas canvas) {
        canvas.drawLine(operationSize / 2, mHeight / 2, mWidth - operationSize / 2, mHeight / 2,
            mBgBarPaint);
    }

    private void drawPlayThumb(Canvas canvas) {
        mPlayThumbX = mPlayDistance;
        canvas.drawCircle(mPlayThumbX, mPlayThumbY, playSize / 2, mButtonPaint);
    }

    private void drawBar(Canvas canvas) {
        canvas.drawLine(mLeftThumbX, mLeftThumbY, mRightThumbX, mRightThumbY, mBarPaint);
    }

    private void drawPlayLine(Canvas canvas) {
        mPlayEndX = mPlayDistance;
        canvas.drawLine(mLeftThumbX, mLeftThumbY, mPlayEndX, mPlayEndY, mPlayBarPaint);
    }

    private void drawLeftThumb(Canvas canvas) {
        if (left != null) {
            left.setBounds((int) (mLeftThumbX - operationSize / 2),
                (int) (mLeftThumbY - operationSize / 2),
                (int) (mLeftThumbX + operationSize / 2),
                (int) (mLeftThumbY + operationSize / 2));
            left.draw(canvas);
        }
    }

    private void drawRightThumb(Canvas canvas) {
        if (right != null) {
            right.setBounds((int) (mRightThumbX - operationSize / 2),
                (int) (mRightThumbY - operationSize / 2),
                (int) (mRightThumbX + operationSize / 2),
                (int) (mRightThumbY + operationSize / 2));
            right.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handle = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The left thumb is skipped while above is set, so with overlapping boxes the
                // right thumb wins.
                if (touchLeft(event) && !above) {
                    if (!above) {
                        mFlag = CLICK_LEFT;
                    }
                    if (listener != null) {
                        listener.onScrollPlayBefore();
                    }
                } else if (touchRight(event)) {
                    // Grabbing the right thumb resets the play line back to the left thumb.
                    mPlayDistance = mLeftThumbX;
                    mFlag = CLICK_RIGHT;
                    if (listener != null) {
                        listener.onScrollPlayBefore();
                    }
                } else if (touchLine(event)) {
                    mFlag = CLICK_LINE;
                    // A tap on the bar between the thumbs only toggles thumb visibility; no time
                    // is reported.
                    showPlayThumb = !showPlayThumb;
                } else {
                    mFlag = CLICK_INVALID;
                    handle = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mFlag == CLICK_LEFT) {
                    // The left thumb keeps the gap within [minSize, mValidDistance]. Dragging far
                    // left pulls the right thumb along to keep exactly mValidDistance. Dragging
                    // near the right thumb stops minSize short of it. Past the start the left
                    // thumb pins at operationSize/2.
                    if (event.getX() <= operationSize / 2) {
                        mLeftThumbX = operationSize / 2;
                        mRightThumbX = Math.min(mRightThumbX, mLeftThumbX + mValidDistance);
                    } else if (mRightThumbX - event.getX() >= mValidDistance
                        && event.getX() >= operationSize / 2) {
                        mLeftThumbX = event.getX();
                        mRightThumbX = mLeftThumbX + mValidDistance;
                    } else if (event.getX() >= mRightThumbX - minSize) {
                        mLeftThumbX = mRightThumbX - minSize;
                    } else {
                        mLeftThumbX = event.getX();
                    }
                    mPlayDistance = mLeftThumbX;
                    if (listener != null) {
                        // Example: mWidth 1000, operationSize 60 gives bgBarWidth 940; a thumb at
                        // x=500 reports (500-30)/940 = half of musicTime.
                        listener.onStartTime(
                            (long) ((mLeftThumbX - operationSize / 2) / bgBarWidth * musicTime));
                        listener.onEndTime(
                            (long) ((mRightThumbX - operationSize / 2) / bgBarWidth * musicTime));
                    }
                    updateView();
                } else if (mFlag == CLICK_RIGHT) {
                    // Mirrors the left case. Pushed to within minSize of the left thumb, the right
                    // thumb stops there and sets above. At the bar end it pins, and the left thumb
                    // is pulled in if needed. Beyond mValidDistance it drags the left thumb along.
                    if (event.getX() <= mLeftThumbX + minSize) {
                        mRightThumbX = mLeftThumbX + minSize;
                        above = true;
                    } else if (event.getX() >= bgBarWidth + operationSize / 2) {
                        mRightThumbX = bgBarWidth + operationSize / 2;
                        mLeftThumbX = Math.max(mLeftThumbX, mRightThumbX - mValidDistance);
                        above = false;
                    } else if (event.getX() - mLeftThumbX >= mValidDistance
                        && event.getX() <= bgBarWidth + operationSize / 2) {
                        mRightThumbX = event.getX();
                        mLeftThumbX = mRightThumbX - mValidDistance;
                        above = false;
                    } else {
                        mRightThumbX = event.getX();
                        above = false;
                    }
                    mPlayDistance = mLeftThumbX;
                    if (listener != null) {
                        listener.onStartTime(
                            (long) ((mLeftThumbX - operationSize / 2) / bgBarWidth * musicTime));
                        listener.onEndTime(
                            (long) ((mRightThumbX - operationSize / 2) / bgBarWidth * musicTime));
                    }
                    updateView();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Only a finished thumb drag reports onScrollPlayAfter; a line tap does not.
                if (mFlag == CLICK_LEFT || mFlag == CLICK_RIGHT) {
                    if (listener != null) {
                        listener.onScrollPlayAfter();
                    }
                }
                updateView();
                handle = false;
                break;
            default:
                handle = false;
                break;
        }
        return handle;
    }

    public boolean touchLine(MotionEvent event) {
        // The hit area covers the bar between the two thumb drawables; when the thumbs are closer
        // than operationSize it is empty, and RectF.contains returns false.
        RectF rectF = new RectF(mLeftThumbX + operationSize / 2,
                                mLeftThumbY - operationSize / 2,
                                mRightThumbX - operationSize / 2,
                                mLeftThumbY + operationSize / 2);
        return rectF.contains(event.getX(), event.getY());
    }

    private boolean touchPlay(MotionEvent event) {
        if (!showPlayThumb) {
            return false;
        }
        RectF rectF = new RectF(mPlayThumbX - playSize,
                                mPlayThumbY - playSize,
                                mPlayThumbX + playSize,
                                mPlayThumbY + playSize);
        return rectF.contains(event.getX(), event.getY());
    }

    private boolean touchLeft(MotionEvent event) {
        if (showPlayThumb) {
            return false;
        }
        // The hit box is twice the drawable size in each direction, so it can be grabbed without
        // precise aim.
        RectF rectF = new RectF(mLeftThumbX - operationSize,
                                mLeftThumbY - operationSize,
                                mLeftThumbX + operationSize,
                                mLeftThumbY + operationSize);
        return rectF.contains(event.getX(), event.getY());
    }

    private boolean touchRight(MotionEvent event) {
        if (showPlayThumb) {
            return false;
        }
        RectF rectF = new RectF(mRightThumbX - operationSize,
                                mRightThumbY - operationSize,
                                mRightThumbX + operationSize,
                                mRightThumbY + operationSize);
        return rectF.contains(event.getX(), event.getY());
    }

    /**
     * Reads bgBarWidth, which onMeasure sets, so the window only gets a width when this is called
     * after the view has been measured.
     */
    public void setTime(long innerTime, long outerTime) {
        musicTime = innerTime;
        showPlayThumb = false;//显示的时候不显示播放位置
        mLeftThumbX = operationSize / 2;//起始位置
        mPlayDistance = mLeftThumbX;//播放位置
        // Example: innerTime 60000, outerTime 15000, bgBarWidth 940 gives 0.25*940 = 235 px; an
        // innerTime of 0 gives a zero-width window.
        if (outerTime >= musicTime) {//外部时间不小于内部时间
            mValidDistance = bgBarWidth;
        } else {
            //外部时间小于内部时间，显示外部时间
            mValidDistance =
                (innerTime != 0 ? (float) outerTime / innerTime : 0f) * bgBarWidth;
        }
        mRightThumbX = mLeftThumbX + mValidDistance;
        if (listener != null) {
            // Start is always reported as 0 because the left thumb is reset to the bar start
            // above.
            listener.onStartTime(0);
            listener.onEndTime(
                (long) ((mRightThumbX - operationSize / 2) / bgBarWidth * musicTime));
        }
        updateView();
    }

    /**
     * 设置播放时间
     *
     * @param progress int
     */
    public void setPlayProgress(int progress) {
        // Maps an absolute track time to x. Example: progress 30000 of musicTime 60000 with
        // bgBarWidth 940 and operationSize 60 gives 0.5*940 + 30 = 500.
        mPlayDistance = (float) progress / musicTime * bgBarWidth + operationSize / 2;
        updateView();
    }

    /**
     * Update View.
     */
    public void updateView() {
        // Uses invalidate on the main thread and postInvalidate elsewhere, so it can also be
        // called from a background thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    /**
     * Set Listener to Animate.
     *
     * @param listener OnMusicPlayControllerListener.
     */
    public void setOnMusicPlayControllerListener(OnMusicPlayControllerListener listener) {
        this.listener = listener;
    }

    public interface OnMusicPlayControllerListener {
        void onStartTime(long time);

        void onEndTime(long time);

        void onScrollPlayBefore();

        void onScrollChangePlayTime(long time);

        void onScrollPlayAfter();
    }

    public int getBgBarColor() {
        return bgBarColor;
    }

    public void setBgBarColor(int bgBarColor) {
        this.bgBarColor = bgBarColor;
    }

    public int getBarColor() {
        return barColor;
    }

    public void setBarColor(int barColor) {
        this.barColor = barColor;
    }

    public float getBarHeight() {
        return barHeight;
    }

    public void setBarHeight(float barHeight) {
        this.barHeight = barHeight;
    }


}
