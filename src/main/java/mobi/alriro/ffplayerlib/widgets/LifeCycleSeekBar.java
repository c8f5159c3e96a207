/*
 * Draws a trim bar with start and end handles plus a draggable play marker, all positioned in
 * per-mille units (0–1000) of the bar width. onDraw builds barRect once, then derives the
 * selection, dim areas, handle, marker and touch rectangles from startProgress, endProgress and
 * playProgress. onTouchEvent hit-tests those rectangles and picks the play marker first, then the
 * start handle, then the end handle. It drags the chosen one and reports changes through
 * LifeCycleSeekBarListener. External playback updates go through setPlayProgress, which is ignored
 * while the user is touching so it doesn't move the marker away from the finger.
 */
package mobi.alriro.ffplayerlib.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

import mobi.alriro.ffplayerlib.R;
import mobi.alriro.lib.bitmap.BitmapLoader;
import mobi.alriro.lib.sysutillib.DisplayUtil;

public class LifeCycleSeekBar extends View {
    private RectF barRect;
    private RectF selectedRect;
    private RectF leftDimRect, rightDimRect;

    private RectF leftRect, rightRect;
    private RectF leftTouchRect, rightTouchRect, playTouchRect;

    private RectF playRect;

    /**
     * Per-mille marker position across the whole bar, not just the selection; it starts at −1.
     */
    private int playProgress = -1;

    private Paint barPaint;
    private Paint leftPaint, rightPaint;
    private int barColor = Color.parseColor("#ffcd00");

    private Bitmap leftBitmap, rightBitmap, playBitmap;
    private Paint bitmapPaint;
    private Paint blackPaint, grayPaint;

    /**
     * 1 is the start handle, 2 the end handle and 3 the play marker; it keeps the last value after
     * release.
     */
    private int touchThumbId = 1;
    private LifeCycleSeekBarListener listener;

    private List<Bitmap> bitmaps;
    /**
     * barPadding sets both the bar's total horizontal inset (half on each side) and the play
     * marker's width.
     */
    private int barHeight, startHandleWidth, handleHeight, barPadding, touchPadding, playHeight;

    public LifeCycleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        barHeight = DisplayUtil.dip2px(context, 36);
        startHandleWidth = DisplayUtil.dip2px(context, 10);
        handleHeight = DisplayUtil.dip2px(context, 36);
        barPadding = DisplayUtil.dip2px(context, 10);
        playHeight = DisplayUtil.dip2px(context, 48);
        touchPadding = DisplayUtil.dip2px(context, 10);

        barPaint = new Paint();
        barPaint.setColor(barColor);
        barPaint.setStyle(Paint.Style.FILL);
        barPaint.setAntiAlias(true);

        blackPaint = new Paint();
        blackPaint.setColor(Color.TRANSPARENT);
        blackPaint.setStyle(Paint.Style.FILL);
        blackPaint.setAntiAlias(true);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);

        grayPaint = new Paint();
        grayPaint.setStyle(Paint.Style.FILL);
        grayPaint.setColor(Color.parseColor("#dde2e7"));

        blackPaint.setAntiAlias(true);
        leftPaint = blackPaint;
        rightPaint = grayPaint;

        selectedRect = new RectF();

        leftDimRect = new RectF();
        rightDimRect = new RectF();

        leftRect = new RectF();
        rightRect = new RectF();

        playRect = new RectF();
        leftTouchRect = new RectF();
        rightTouchRect = new RectF();
        playTouchRect = new RectF();

        leftBitmap = BitmapLoader.loadBitmap(getResources(), R.mipmap.img_edit_cut_left);
        rightBitmap = BitmapLoader.loadBitmap(getResources(), R.mipmap.img_edit_cut_right);
        playBitmap = BitmapLoader.loadBitmap(getResources(), R.mipmap.img_edit_cut_play);
    }

    private int startProgress = 0;
    private int endProgress = 1000;
    private boolean touching;
    private float touchX;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Built only on the first draw and not recomputed afterwards, so it keeps the view size
        // from that first draw.
        if (barRect == null) {
            barRect = new RectF(barPadding / 2f, (getHeight() - barHeight) / 2f, barPadding / 2f + getWidth() - barPadding, (getHeight() - barHeight) / 2f + barHeight);
        }

        selectedRect.set(barRect);
        selectedRect.right = selectedRect.left + barRect.width() * endProgress / 1000;
        selectedRect.left = selectedRect.left + barRect.width() * startProgress / 1000;

        leftDimRect.set(barRect.left, selectedRect.top, selectedRect.left, selectedRect.bottom);
        rightDimRect.set(selectedRect.right, selectedRect.top, barRect.right, selectedRect.bottom);

        // The marker is centred at playProgress along the full bar, is barPadding wide, and is
        // playHeight tall, centred vertically in the view.
        float centerX = barRect.left + barRect.width() * playProgress / 1000f;
        float progress = (getHeight() - playHeight) / 2f;
        playRect.set(centerX - barPadding / 2f, progress, centerX + barPadding / 2f, progress + playHeight);

        float cx = selectedRect.left;
        float cy = selectedRect.top + selectedRect.height() / 2;
        float cx2 = selectedRect.right;
        // The handles are drawn inside the selection: the start handle extends right from
        // selectedRect.left and the end handle extends left from selectedRect.right.
        leftRect.set(cx, cy - handleHeight / 2f, cx + startHandleWidth, cy + handleHeight / 2f);
        rightRect.set(cx2 - startHandleWidth, cy - handleHeight / 2f, cx2, cy + handleHeight / 2f);

        leftTouchRect.set(leftRect);
        leftTouchRect.left = leftTouchRect.left - touchPadding;
        leftTouchRect.right = leftTouchRect.right + touchPadding;

        rightTouchRect.set(rightRect);
        rightTouchRect.left = rightTouchRect.left - touchPadding;
        rightTouchRect.right = rightTouchRect.right + touchPadding;

        // Like the handles, the marker's touch area is widened by touchPadding only horizontally.
        playTouchRect.set(playRect);
        playTouchRect.left = playTouchRect.left - touchPadding;
        playTouchRect.right = playTouchRect.right + touchPadding;

        canvas.drawRect(barRect, barPaint);

        /**
         * 图片列表
         */
        if (bitmaps != null) {
            int index = 0;
            for (Bitmap b : bitmaps) {
                if (b != null && !b.isRecycled()) {
                    Rect src = new Rect(0, 0, b.getWidth(), b.getHeight());
                    int itemWidth = (int) (barRect.width() / bitmaps.size());
                    canvas.drawBitmap(b, src, new RectF(barRect.left + index * itemWidth, barRect.top, barRect.left + (index + 1) * itemWidth, barRect.bottom), barPaint);
                }
                index++;
            }
        }

        canvas.drawRect(selectedRect, leftPaint);
        canvas.drawRect(leftDimRect, rightPaint);
        canvas.drawRect(rightDimRect, rightPaint);

        /**
         * 控制按钮-左
         */
        canvas.drawBitmap(leftBitmap, new Rect(0, 0, leftBitmap.getWidth(), leftBitmap.getHeight()), leftRect, bitmapPaint);
        /**
         * 控制按钮-右
         */
        canvas.drawBitmap(rightBitmap, new Rect(0, 0, rightBitmap.getWidth(), rightBitmap.getHeight()), rightRect, bitmapPaint);
        /**
         * 播放进度
         */
        canvas.drawBitmap(playBitmap, new Rect(0, 0, playBitmap.getWidth(), playBitmap.getHeight()), playRect, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        touching = false;
        if (evt.getAction() == MotionEvent.ACTION_DOWN) {
            // The play marker is tested first, so where it overlaps a handle, the marker takes the
            // touch.
            if (playTouchRect.contains(evt.getX(), evt.getY())) {
                touching = true;
                touchX = evt.getX();
                int progress = Math.round(1000f * (touchX - barRect.left) / barRect.width());
                touchThumbId = 3;
                // A DOWN on the marker moves it but sends no listener call; the change is reported
                // on MOVE and UP.
                if (progress >= 0 && progress <= 1000) {
                    playProgress = progress;
                }
            } else if (leftTouchRect.contains(evt.getX(), evt.getY())) {
                touching = true;
                touchX = evt.getX();
                int progress = Math.round(1000 * (touchX - barRect.left) / barRect.width());
                // Start is accepted only in [0, endProgress), and end only in (startProgress,
                // 1000], so the handles never cross or leave the bar.
                if (progress >= 0 && progress < endProgress) {
                    startProgress = progress;
                    if (listener != null) {
                        listener.onStartTouchDown(startProgress);
                    }
                }
                touchThumbId = 1;
            } else if (rightTouchRect.contains(evt.getX(), evt.getY())) {
                touching = true;
                touchX = evt.getX();
                int progress = Math.round(1000 * (touchX - barRect.left) / barRect.width());
                if (progress > startProgress && progress <= 1000) {
                    endProgress = progress;
                    if (listener != null) {
                        listener.onEndTouchDown(endProgress);
                    }
                }
                touchThumbId = 2;
            } else {
                touching = false;
            }
        } else if (evt.getAction() == MotionEvent.ACTION_MOVE) {
            touching = true;
            touchX = evt.getX();
            // Each MOVE uses the same per-mille mapping; with left 5 and width 390, x = 200 gives
            // round(500.0) = 500.
            int progress = Math.round(1000 * (touchX - barRect.left) / barRect.width());
            if (touchThumbId == 1) {
                if (progress >= 0 && progress < endProgress) {
                    startProgress = progress;
                    if (listener != null) {
                        listener.onStartProgressChanging(startProgress);
                    }
                }
            } else if (touchThumbId == 2) {
                if (progress > startProgress && progress <= 1000) {
                    endProgress = progress;
                    if (listener != null) {
                        listener.onEndProgressChanging(endProgress);
                    }
                }
            } else if (touchThumbId == 3) {
                // The marker can go anywhere in 0–1000, even outside the selection.
                if (progress >= 0 && progress <= 1000) {
                    playProgress = progress;
                    if (listener != null) {
                        listener.onPlayProgressChanging(playProgress);
                    }
                }
            }
            // Only MOVE redraws; DOWN and UP change state without calling invalidate.
            invalidate();
        } else if (evt.getAction() == MotionEvent.ACTION_UP) {
            touching = false;
            if (touchThumbId == 1) {
                if (listener != null) {
                    listener.onStartTouchUp(startProgress);
                }
            } else if (touchThumbId == 2) {
                if (listener != null) {
                    listener.onEndTouchUp(endProgress);
                }
            } else if (touchThumbId == 3) {
                // The marker's final position is reported only when the finger lifts.
                if (listener != null) {
                    listener.onPlayProgressChanged(playProgress);
                }
            }
        }

        // A DOWN that hits nothing returns false, so the rest of that gesture is not delivered to
        // this view.
        return touching;
    }

    public void setBitmapList(final List<Bitmap> bitmaps) {
        this.bitmaps = bitmaps;
        // The redraw is posted to the looper of the thread that created the view, since the
        // Handler is built there.
        handler.post(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });
    }

    public int getBarWidth() {
        // Returns 0 until the first onDraw has built barRect.
        return barRect != null ? (int) (barRect.width()) : 0;
    }

    public int getBarHeight() {
        return barRect != null ? (int) (barRect.height()) : 0;
    }


    private Handler handler = new Handler();

    /**
     * 播放进度
     */
    public void setPlayProgress(int p) {
        // While a drag is in progress the incoming value is dropped, but the view still redraws.
        if (!touching) {
            playProgress = p;
        }
        invalidate();
    }

    public int getsProgress() {
        return startProgress;
    }

    public void setsProgress(int p) {
        // These setters have no range check and don't redraw; touch handling assumes 0 ≤ start <
        // end ≤ 1000, and the new value shows on the next draw.
        startProgress = p;
    }

    public int geteProgress() {
        return endProgress;
    }

    public void seteProgress(int p) {
        endProgress = p;
    }

    /**
     * 当前触摸thumb的ID
     */
    public int getTouchThumbID() {
        return touchThumbId;
    }

    public void setListener(LifeCycleSeekBarListener listener) {
        this.listener = listener;
    }

    public interface LifeCycleSeekBarListener {
        void onPlayProgressChanging(int progress);

        void onPlayProgressChanged(int progress);

        void onStartProgressChanging(int progress);

        void onEndProgressChanging(int progress);

        void onStartTouchDown(int progress);

        void onEndTouchDown(int progress);

        void onStartTouchUp(int progress);

        void onEndTouchUp(int progress);
    }
}
