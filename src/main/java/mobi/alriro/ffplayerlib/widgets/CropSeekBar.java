/*
 * Draws a horizontal trim bar and turns drags on its two end thumbs into start and end positions
 * in per-mille units (0–1000). onDraw derives every rectangle from startProgress, endProgress and
 * playProgress, then paints the thumbnail strip, the selection and dim overlays, the play line and
 * the thumbs. onTouchEvent hit-tests the touch rectangles that the last onDraw computed, so a
 * redraw must happen before thumbs can be grabbed. It then updates the progress fields and reports
 * down, moving and up events to CropSeekBarListener. setCropType chooses whether the selection is
 * shown as the kept part (RETAIN) or the removed part (DELETE), and that also changes how the play
 * line is placed.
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

public class CropSeekBar extends View {
    private RectF barRect;
    private RectF selectedRect;
    private RectF leftDimRect, rightDimRect;
    private RectF leftTouchRect, rightTouchRect;
    private RectF leftThumbRect, rightThumbRect;
    private RectF playLineRect;
    /**
     * Per-mille playback position; it starts at −1, so in RETAIN mode the line first sits just
     * left of the selection.
     */
    private int playProgress = -1;
    private Paint barPaint;
    private Paint leftPaint, rightPaint;
    private int barColor = Color.parseColor("#dde2e7");
    private Bitmap leftThumbBitmap, rightThumbBitmap, leftThumbPressedBitmap, rightThumbPressedBitmap;
    private Paint bitmapPaint;
    private Paint blackPaint, grayPaint, yellowPaint;

    /**
     * 1 is the left thumb and 2 the right. It keeps the last touched thumb after release, so that
     * thumb keeps its pressed image; it starts at 1, so the left thumb is drawn pressed before any
     * touch.
     */
    private int touchThumbId = 1;
    private CropSeekBarListener listener;

    private List<Bitmap> bitmaps;
    private int barHeight, thumbWidth, thumbHeight, lineWidth, touchPadding;

    public CropSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        barHeight = DisplayUtil.dip2px(context, 36);
        thumbWidth = DisplayUtil.dip2px(context, 12);
        thumbHeight = DisplayUtil.dip2px(context, 46);
        lineWidth = DisplayUtil.dip2px(context, 1);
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
        grayPaint.setColor(Color.parseColor("#dd9b9b9b"));

        yellowPaint = new Paint();
        yellowPaint.setStyle(Paint.Style.FILL);
        yellowPaint.setColor(Color.parseColor("#ffcd00"));


        blackPaint.setAntiAlias(true);
        leftPaint = blackPaint;
        rightPaint = grayPaint;

        selectedRect = new RectF();
        leftThumbRect = new RectF();
        rightThumbRect = new RectF();
        leftTouchRect = new RectF();
        rightTouchRect = new RectF();
        playLineRect = new RectF();
        leftDimRect = new RectF();
        rightDimRect = new RectF();

        leftThumbBitmap = BitmapLoader.loadBitmap(getResources(), R.mipmap.img_edit_cut_left);
        rightThumbBitmap = BitmapLoader.loadBitmap(getResources(), R.mipmap.img_edit_cut_right);
        leftThumbPressedBitmap = BitmapLoader.loadBitmap(getResources(), R.mipmap.img_edit_cut_left_pressed);
        rightThumbPressedBitmap = BitmapLoader.loadBitmap(getResources(), R.mipmap.img_edit_cut_right_pressed);
    }

    /**
     * Both are per mille of barRect's width; touch handling keeps 0 ≤ startProgress < endProgress
     * ≤ 1000.
     */
    private int startProgress = 0;
    private int endProgress = 1000;
    private boolean touching;
    private float touchX;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Built on the first draw, and rebuilt when the view size changes. It is inset by half a
        // thumb so the end thumbs stay in view. Width 400, thumb 12 gives 6 to 394.
        float x = thumbWidth / 2.0f;
        float y = (getHeight() - barHeight) / 2.0f;
        if (barRect == null || barRect.right != x + getWidth() - thumbWidth || barRect.top != y) {
            barRect = new RectF(x, y, x + getWidth() - thumbWidth, y + barHeight);
        }

        selectedRect.set(barRect);
        // Right is computed before left is shifted, because both offsets are measured from
        // barRect.left; width 388 with start 250 and end 750 gives a selection from 103 to 297
        // past the bar's left edge.
        selectedRect.right = selectedRect.left + barRect.width() * endProgress / 1000;
        selectedRect.left = selectedRect.left + barRect.width() * startProgress / 1000;

        leftDimRect.set(barRect.left, selectedRect.top, selectedRect.left, selectedRect.bottom);
        rightDimRect.set(selectedRect.right, selectedRect.top, barRect.right, selectedRect.bottom);

        float lineX = 0;
        // RETAIN maps playProgress across the selection only; the line is shifted left by half its
        // width to centre it.
        if (cropType == CropType.RETAIN) {
            lineX = selectedRect.left + selectedRect.width() * playProgress / 1000f - lineWidth / 2f;
        } else if (cropType == CropType.DELETE) {
            // DELETE maps playProgress across the unselected length and jumps over the selection;
            // with bar width 400, selection 100–300, progress 500 gives 100 (left of it), while
            // 600 gives 120 > 100 and becomes 320.
            float progress = (barRect.width() - selectedRect.width()) * playProgress / 1000f;
            if (progress > selectedRect.left - barRect.left) {
                progress = progress + selectedRect.width();
            }
            lineX = progress - lineWidth / 2f + barRect.left;
        }

        playLineRect.set(lineX, selectedRect.top, lineX + lineWidth, selectedRect.bottom);

        float cx = selectedRect.left;
        float cy = selectedRect.top + selectedRect.height() / 2;
        float cx2 = selectedRect.right;
        leftThumbRect.set(cx - thumbWidth / 2f, cy - thumbHeight / 2f, cx + thumbWidth / 2f, cy + thumbHeight / 2f);
        rightThumbRect.set(cx2 - thumbWidth / 2f, cy - thumbHeight / 2f, cx2 + thumbWidth / 2f, cy + thumbHeight / 2f);

        // Touch rectangles widen each thumb by touchPadding horizontally only, to make a larger
        // grab area.
        leftTouchRect.set(leftThumbRect);
        leftTouchRect.left = leftTouchRect.left - touchPadding;
        leftTouchRect.right = leftTouchRect.right + touchPadding;

        rightTouchRect.set(rightThumbRect);
        rightTouchRect.left = rightTouchRect.left - touchPadding;
        rightTouchRect.right = rightTouchRect.right + touchPadding;

        canvas.drawRect(barRect, barPaint);

        /**
         * 图片列表
         */
        if (bitmaps != null) {
            int index = 0;
            for (Bitmap b : bitmaps) {
                if (b != null && !b.isRecycled()) {
                    Rect src = new Rect(0, 0, b.getWidth(), b.getHeight());
                    // Each bitmap gets an equal, integer-truncated slot; width 388 with 10 bitmaps
                    // gives 38 px slots ending at 380. Null or recycled entries leave their slot
                    // empty because index still advances.
                    int itemWidth = (int) (barRect.width() / bitmaps.size());
                    canvas.drawBitmap(b, src, new RectF(barRect.left + index * itemWidth, barRect.top, barRect.left + (index + 1) * itemWidth, barRect.bottom), barPaint);
                }
                index++;
            }
        }

        // leftPaint fills the selection and rightPaint fills both dim areas; setCropType swaps
        // which one is transparent and which one is gray.
        canvas.drawRect(selectedRect, leftPaint);
        canvas.drawRect(leftDimRect, rightPaint);
        canvas.drawRect(rightDimRect, rightPaint);

        // The play line is hidden during a drag, because touching stays true from ACTION_MOVE
        // until ACTION_UP.
        if (!touching) {
            /**
             * 预览线
             */
            canvas.drawRect(playLineRect, yellowPaint);
        }

        Bitmap leftBitmap = leftThumbBitmap;
        Bitmap rightBitmap = rightThumbBitmap;
        if (touchThumbId == 1) {
            leftBitmap = leftThumbPressedBitmap;
        }

        if (touchThumbId == 2) {
            rightBitmap = rightThumbPressedBitmap;
        }
        /**
         * 控制按钮-左
         */
        canvas.drawBitmap(leftBitmap, new Rect(0, 0, leftBitmap.getWidth(), leftBitmap.getHeight()), leftThumbRect, bitmapPaint);
        /**
         * 控制按钮-右
         */
        canvas.drawBitmap(rightBitmap, new Rect(0, 0, rightBitmap.getWidth(), rightBitmap.getHeight()), rightThumbRect, bitmapPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        // Reset on every event, so only a DOWN that hits a thumb, or a MOVE, returns true.
        touching = false;

        if (evt.getAction() == MotionEvent.ACTION_DOWN) {
            if (leftTouchRect.contains(evt.getX(), evt.getY())) {
                touching = true;
                touchX = evt.getX();
                // Converts x to per mille of the bar; with left 6 and width 388, x = 206 gives
                // round(515.46) = 515.
                int progress = Math.round(1000 * (touchX - barRect.left) / barRect.width());
                // A position outside [0, endProgress) is ignored, so the left thumb can't pass the
                // right thumb or leave the bar.
                if (progress >= 0 && progress < endProgress) {
                    startProgress = progress;
                    if (listener != null) {
                        listener.onLeftThumbDown(startProgress);
                    }
                }
                touchThumbId = 1;
            } else if (rightTouchRect.contains(evt.getX(), evt.getY())) {
                touching = true;
                touchX = evt.getX();
                int progress = Math.round(1000 * (touchX - barRect.left) / barRect.width());
                // The right thumb accepts only (startProgress, 1000], which keeps it right of the
                // left thumb.
                if (progress > startProgress && progress <= 1000) {
                    endProgress = progress;
                    if (listener != null) {
                        listener.onRightThumbDown(endProgress);
                    }
                }
                touchThumbId = 2;
            } else {
                touching = false;
            }
        } else if (evt.getAction() == MotionEvent.ACTION_MOVE) {
            touching = true;
            touchX = evt.getX();
            int progress = Math.round(1000 * (touchX - barRect.left) / barRect.width());
            if (touchThumbId == 1) {
                if (progress >= 0 && progress < endProgress) {
                    startProgress = progress;
                    if (listener != null) {
                        listener.onLeftThumbMoving(startProgress);
                    }
                }
            } else if (touchThumbId == 2) {
                if (progress > startProgress && progress <= 1000) {
                    endProgress = progress;
                    if (listener != null) {
                        listener.onRightThumbMoving(endProgress);
                    }
                }
            }
            // Only MOVE redraws here; DOWN and UP change state without calling invalidate.
            invalidate();
        } else if (evt.getAction() == MotionEvent.ACTION_UP) {
            touching = false;
            if (touchThumbId == 1) {
                if (listener != null) {
                    listener.onLeftThumbUp(startProgress);
                }
            } else if (touchThumbId == 2) {
                if (listener != null) {
                    listener.onRightThumbUp(endProgress);
                }
            }
        }

        // Returning false on a DOWN that misses both thumbs means the rest of that gesture is not
        // delivered to this view.
        return touching;
    }

    public void setBitmapList(final List<Bitmap> bitmaps) {
        this.bitmaps = bitmaps;
        // The redraw is posted to the looper of the thread that built the view, since the Handler
        // is created there, so this can be called from another thread.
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

    private CropType cropType = CropType.RETAIN;

    public enum CropType {
        RETAIN, DELETE
    }

    /**
     * 删除与保留
     */
    public void setCropType(CropType type) {
        // Swapping the paints flips which area is dimmed, and cropType switches the play-line
        // mapping used in onDraw.
        switch (type) {
            case RETAIN:
                leftPaint = blackPaint;
                rightPaint = grayPaint;
                cropType = CropType.RETAIN;
                break;
            case DELETE:
                leftPaint = grayPaint;
                rightPaint = blackPaint;
                cropType = CropType.DELETE;
                break;
        }
        invalidate();
    }

    /**
     * 播放进度
     */
    public void setPlayProgress(int p) {
        // No range check is done; the value is read as per mille in onDraw.
        playProgress = p;
        invalidate();
    }

    /**
     * 当前触摸thumb的ID
     */
    public int getTouchThumbID() {
        return touchThumbId;
    }

    public void setListener(CropSeekBarListener listener) {
        this.listener = listener;
    }

    public interface CropSeekBarListener {
        public void onLeftThumbMoving(int progress);

        public void onRightThumbMoving(int progress);

        public void onLeftThumbDown(int progress);

        public void onRightThumbDown(int progress);

        public void onLeftThumbUp(int progress);

        public void onRightThumbUp(int progress);
    }
}
