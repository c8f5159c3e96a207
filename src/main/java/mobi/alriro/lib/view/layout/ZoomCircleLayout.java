package mobi.alriro.lib.view.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout that, when clipping is on, shows only a circle of itself: a growing or shrinking
 * radius gives a circular reveal.
 */
public class ZoomCircleLayout extends FrameLayout {
    private final Path clipPath = new Path();
    private boolean clipOutLines;
    private int clipCenterX, clipCenterY;
    private int clipRadius;

    public ZoomCircleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without this, a layout with no background skips draw() and only dispatchDraw runs.
        setWillNotDraw(false);
    }

    public void setClipOutLines(boolean clipOutLines) {
        this.clipOutLines = clipOutLines;
        invalidate();
    }

    public void setClipCenter(int x, int y) {
        clipCenterX = x;
        clipCenterY = y;
        invalidate();
    }

    public void setClipRadius(int radius) {
        clipRadius = radius;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        if (!clipOutLines) {
            super.draw(canvas);
            return;
        }
        int count = canvas.save();
        clipPath.reset();
        clipPath.addCircle(clipCenterX, clipCenterY, clipRadius, Path.Direction.CW);
        canvas.clipPath(clipPath);
        super.draw(canvas);
        canvas.restoreToCount(count);
    }
}
