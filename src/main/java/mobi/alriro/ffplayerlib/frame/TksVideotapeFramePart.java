/*
 * Draws a camcorder-style overlay on each frame: a vignette darkening toward the edges, battery
 * and REC images, a blinking red dot, white corner brackets and a running timecode near the
 * bottom. Everything is recomputed in onDraw from the canvas size and the frame time. The two
 * bitmaps are static and shared by all instances. They are loaded in the constructor and recycled
 * in onRelease only when the base class's create/delete record calls return true. Touches are
 * ignored.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.animation.LinearInterpolator;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;

public class TksVideotapeFramePart extends AbsTouchAnimPart {

    private static String[] paths = new String[] {
            "frame/tks_videotape/01.webp",
            "frame/tks_videotape/02.webp",
            "frame/tks_videotape/03.webp"};
    private static Bitmap bmpBattery;//电池
    private static Bitmap bmpREC;  //REC

    private Paint mPaint = new Paint();
    private Paint paintBattery = new Paint();
    private Paint paintREC = new Paint();
    /**
     * Its alpha is rewritten by showAlphaa's listener on every draw, just before the dot is
     * painted.
     */
    private Paint paintCircle = new Paint();



    public TksVideotapeFramePart(Context context, long startTime) {
        super(context,startTime);
        // The bitmaps are static, so they are loaded only when addCreateObjectRecord returns true;
        // otherwise this instance draws whatever an earlier one loaded.
        if(addCreateObjectRecord(TksVideotapeFramePart.class)) {
            bmpBattery = getImageFromAssets(paths[0]);
            bmpREC = getImageFromAssets(paths[1]);
        }
        // Blink for the red dot: alpha goes 0 to 255 and back to 0 within 1000 ms, repeating
        // forever. It is never started. onDraw sets its play time from the frame time, so the
        // blink follows video time and repeats exactly when a frame is redrawn.
        showAlphaa = ValueAnimator.ofInt(0,255,0);
        showAlphaa.setDuration(1000);
        showAlphaa.setInterpolator(new LinearInterpolator());
        showAlphaa.setRepeatCount(ValueAnimator.INFINITE);
        showAlphaa.setRepeatMode(ValueAnimator.REVERSE);
        showAlphaa.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (int) valueAnimator.getAnimatedValue();
                paintCircle.setAlpha(value);
            }
        });
    }

    ValueAnimator showAlphaa;

    @Override
    protected void onTouch(float x, float y, long timeStamp) {

    }

    @Override
    public void onDraw(Canvas canvas, long nowTime) {
        //画暗角
        float r = (float) Math.sqrt(canvas.getWidth() * canvas.getWidth() +
                canvas.getHeight()*canvas.getHeight());
        // The radius is the full canvas diagonal, and the stops keep the centre transparent,
        // fading linearly to black at 0.56 of that radius. Corners sit at 0.5 of the diagonal, so
        // they get about 89% of the way to black. On a 1080x1920 canvas r is about 2203, and the
        // corners are about 1101 px from the centre.
        RadialGradient mRadialGradient = new RadialGradient(canvas.getWidth()/2.0f, canvas.getHeight()/2.0f,
                r, new int[] {0, 0, Color.BLACK}, new float[] {0, (float) 0, (float)0.56}, Shader.TileMode.CLAMP);
        mPaint.setShader(mRadialGradient);
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), mPaint);

        //画电池
        if (null != bmpBattery) {
            // Placed 75 units from the left, with its top 115 units above the bottom. The whole
            // bitmap is stretched into a 100 by 40 unit box, whatever its own size.
            float x = getIValueFromRelative(75);
            float y = canvas.getHeight() - getIValueFromRelative(115);
            paintBattery.setAntiAlias(true);
            Rect src = new Rect(0, 0, bmpBattery.getWidth(), bmpBattery.getHeight());
            RectF dst = new RectF(x, y, x + getIValueFromRelative(100), y + getIValueFromRelative(40));
            canvas.drawBitmap(bmpBattery, src, dst, paintBattery);
        }

        //画rec
        if (null != bmpREC) {
            // The box starts 175 units from the right edge (50 margin plus 125) and spans 80 by 35
            // units. It ends 95 units from the edge, leaving room for the dot.
            float x = canvas.getWidth() - getIValueFromRelative(50) - getIValueFromRelative(125);
            float y = getIValueFromRelative(65);
            paintREC.setAntiAlias(true);
            Rect src = new Rect(0, 0, bmpREC.getWidth(), bmpREC.getHeight());
            RectF dst = new RectF(x, y, x + getIValueFromRelative(80), y + getIValueFromRelative(35));
            canvas.drawBitmap(bmpREC, src, dst, paintREC);
        }
        //圆形
        float circleX = canvas.getWidth() - getIValueFromRelative(50) - getIValueFromRelative(35) + getIValueFromRelative(17);
        float circleY = getIValueFromRelative(65) + getIValueFromRelative(17);
        paintCircle.setAntiAlias(true);
        paintCircle.setColor(Color.RED);
        // Must run before drawCircle so paintCircle's alpha matches this frame's time.
        showAlphaa.setCurrentPlayTime(nowTime);
        canvas.drawCircle(circleX,circleY,getIValueFromRelative(17),paintCircle);
        //画四个萌萌哒小角
        Paint paint = new Paint();
        // p1/p2 are the left and right bracket x, 35 units in, and p3/p4 end the horizontal arms.
        // p5/p7 are the top and bottom y, 43 units in, and p6/p8 end the vertical arms. Portrait
        // arms measure 85 by 78 units; landscape arms measure 185 by 178.
        float p1,p2,p3,p4,p5,p6,p7,p8;
        // Integer division, so this holds only when the canvas is narrower than it is tall.
        if(canvas.getWidth()/canvas.getHeight() < 1) {
            p1 = getIValueFromRelative(35);
            p2 = canvas.getWidth() - getIValueFromRelative(35);
            p3 = getIValueFromRelative(120);
            p4 = canvas.getWidth() - getIValueFromRelative(120);
            p5 = getIValueFromRelative(43);
            p6 = getIValueFromRelative(121);
            p7 = canvas.getHeight() - getIValueFromRelative(43);
            p8 = canvas.getHeight() - getIValueFromRelative(121);
        } else {
            p1 = getIValueFromRelative(35);
            p2 = canvas.getWidth() - getIValueFromRelative(35);
            p3 = getIValueFromRelative(220);
            p4 = canvas.getWidth() - getIValueFromRelative(220);
            p5 = getIValueFromRelative(43);
            p6 = getIValueFromRelative(221);
            p7 = canvas.getHeight() - getIValueFromRelative(43);
            p8 = canvas.getHeight() - getIValueFromRelative(221);
        }

        // Eight segments of four floats each (x0, y0, x1, y1). Each corner gets a horizontal and a
        // vertical arm meeting at the corner point, forming an L.
        float vector[] = {
                p1, p5, p3, p5,
                p1, p5, p1, p6,
                p2, p5, p4, p5,
                p2, p5, p2, p6,
                p1, p7, p3, p7,
                p1, p7, p1, p8,
                p2, p7, p4, p7,
                p2, p7, p2, p8
        };

        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(getIValueFromRelative(5));
        canvas.drawLines(vector, paint);


            //画文字
        long timeScale = nowTime - this.startTime;
        Paint numPaint = new Paint();
        numPaint.setAntiAlias(true);//去掉锯齿
        numPaint.setTextSize(getIValueFromRelative(40));
        numPaint.setColor(Color.WHITE);
        // The last field counts hundredths of a second. For example, 3,725,430 ms elapsed gives s
        // 3725, hundredths 43, seconds 5, minutes 2, hours 1, shown as 01:02:05:43.
        long s = timeScale / 1000;
        int ms = (int) ((timeScale / 10) % 100);
        int miao = (int) (s % 60);
        int fen = (int) ((s / 60) % 60);
        int xiaoshi = (int) (s /3600);
        String timeFormat = String.format("%02d:%02d:%02d:%02d", xiaoshi, fen, miao, ms);
        // Centred by subtracting half the measured text width; y is the baseline, 53 units above
        // the bottom.
        canvas.drawText(timeFormat,
                canvas.getWidth()/2-numPaint.measureText(timeFormat)/2,
                canvas.getHeight() - getIValueFromRelative(53f),
                numPaint);

        // Called last, so anything the base class paints lands on top of the overlay.
        super.onDraw(canvas, nowTime);
    }



    @Override
    public void onRelease() {
        // Mirrors the load gate in the constructor, so the shared bitmaps are recycled only when
        // delCreateObjectRecord returns true.
        if(delCreateObjectRecord(TksVideotapeFramePart.class)) {
            if (null != bmpBattery) {
                if (!bmpBattery.isRecycled()) {
                    bmpBattery.recycle();
                    bmpBattery = null;
                }
            }
            if (null != bmpREC) {
                if (!bmpREC.isRecycled()) {
                    bmpREC.recycle();
                    bmpREC = null;
                }
            }
        }
    }

    @Override
    public int hashCode() {
        // Every instance returns the same hash, built from a fixed string rather than object
        // state.
        return "TksVideotapeFramePart".hashCode();
    }
}
