package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.List;

/**
 * An animation image without a bitmap: a white flash over a width x height area from the
 * origin, drawn with the image's alpha, as a lightning flash lighting the whole canvas.
 */
public class CanvasAnimlmage extends AnimImage {
    private int width;
    private int height;
    private List<ValueAnimator> animators;
    private Paint flashPaint = new Paint();

    public CanvasAnimlmage(Context context) {
        super(context);
        flashPaint.setColor(Color.WHITE);
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public void setAnimators(List<ValueAnimator> animators) {
        super.setAnimators(animators);
        this.animators = animators;
    }

    /**
     * Seeks the animators as AnimImage does, then fills the area, scaled like the other images.
     */
    @Override
    public void onDraw(Canvas canvas, long time, float scale) {
        for (ValueAnimator anim : animators) {
            if (time >= anim.getStartDelay()) {
                anim.setCurrentPlayTime(time - anim.getStartDelay());
            }
        }
        flashPaint.setAlpha(getAlpha());
        canvas.drawRect(0, 0, width * scale, height * scale, flashPaint);
    }
}
