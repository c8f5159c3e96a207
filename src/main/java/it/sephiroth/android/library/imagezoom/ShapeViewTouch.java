/*
 * Zoomable image view whose touch input can be locked with setLockTouch, and whose panning limits
 * each move through updateRect and then re-centers the image.
 */
package it.sephiroth.android.library.imagezoom;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ShapeViewTouch extends ImageViewTouch {

    public ShapeViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void panBy(double dx, double dy) {
        RectF rectF = getBitmapRect();
        mScrollRect.set((float) dx, (float) dy, 0, 0);
        updateRect(rectF, mScrollRect);
        postTranslate(mScrollRect.left, mScrollRect.top);
        center(true, true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){return !this.lockTouch && super.onTouchEvent(event);}

    public void setLockTouch(boolean isLock) {
        lockTouch = isLock;
    }

    protected boolean lockTouch = false;
}
