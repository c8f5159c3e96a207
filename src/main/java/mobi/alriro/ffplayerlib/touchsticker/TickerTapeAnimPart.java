/*
 * Makes falling, spinning, tinted confetti for a touch sticker. Three sprite sheets are each cut
 * into a 4×6 grid of animation frames. The constructor slices the sheets into the shared static
 * lists only when addCreateObjectRecord returns true. onRelease recycles and clears those lists
 * only when delCreateObjectRecord returns true. Each touch batch adds ten confetti pieces spread
 * across the full canvas width. Each piece falls the height of the canvas while it cycles through
 * its frames and spins without stopping.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class TickerTapeAnimPart extends AbsTouchAnimPart {
    public TickerTapeAnimPart(Context context, long duration) {
        super(context, duration);
        if (addCreateObjectRecord(TickerTapeAnimPart.class)) {
            bmps1 = loadBmpMaps("touchanim/ticker_tape/img_01.webp", 4, 6);
            bmps2 = loadBmpMaps("touchanim/ticker_tape/img_02.webp", 4, 6);
            bmps3 = loadBmpMaps("touchanim/ticker_tape/img_03.webp", 4, 6);
        }
    }

    private static List<Bitmap> bmps1;
    private static List<Bitmap> bmps2;
    private static List<Bitmap> bmps3;

    /**
     * Cuts the sheet into frames in row-major order, left to right and then top to bottom. For 4
     * rows and 6 columns, this gives 24 frames. Each frame is width/6 by height/4, and any
     * leftover pixels from the integer division are dropped. The full sheet is recycled once the
     * frames are cut.
     */
    private List<Bitmap> loadBmpMaps(String path,int row,int th) {
        List<Bitmap> bmps = new ArrayList<Bitmap>();
        Bitmap bmp = getImageFromAssets(path);
        int w = bmp.getWidth() / th;
        int h = bmp.getHeight() / row;
        for (int  i = 0; i < row; i++) {
            for (int j = 0; j < th; j++) {
                bmps.add(Bitmap.createBitmap(bmp,j*w,i*h,w,h));
            }
        }
        bmp.recycle();
        return bmps;
    }

    @Override
    protected void onTouch(float x, float y, long time) {
        if (isFirst) {
            // The first touch drops ten pieces at once. After that, ten more fall each time more
            // than duration/4 has passed since the last batch.
            for (int i = 0; i < 10; i++) {
                addAnimImage(x, y, time - startTime);
            }
            isFirst = false;
            lastAddTime = time;
        }
        if (Math.abs(time - lastAddTime) > duration / 4) {
            for (int i = 0; i < 10; i++) {
                addAnimImage(x, y, time - startTime);
            }
            lastAddTime = time;
        }
    }
    @Override
    public void onRelease() {
        if (delCreateObjectRecord(TickerTapeAnimPart.class)) {
            for (Bitmap bmp : bmps1) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            // Clearing the lists after recycling leaves them empty but still non-null.
            bmps1.clear();

            for (Bitmap bmp : bmps2) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            bmps2.clear();

            for (Bitmap bmp : bmps3) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            bmps3.clear();
        }
    }

    private void addAnimImage(float x, float y, long time) {
        // This check skips spawning while the static lists are still unassigned.
        if (bmps1!=null && bmps2!=null && bmps3!=null) {
            AnimImage animImage = new AnimImage(context);

            // Picks one of the three sheets at random. The choice sets the frames, the piece size
            // and whether the life gets extra time.
            int k = this.random.nextInt(3);
            if (k == 0) {
                animImage.setImages(bmps1);//add bmps
            } else if (k == 1) {
                animImage.setImages(bmps2);//add bmps
            } else if (k == 2) {
                animImage.setImages(bmps3);//add bmps
            }

            int color = random.nextInt(colors.length);
            // Each colour string holds three two-digit hex pairs, which are scaled to 0 to 1. For
            // example, a pair of ff gives 255/255 = 1.0.
            float r = Integer.valueOf(colors[color].substring(0, 2), 16) / 255f;
            float g = Integer.valueOf(colors[color].substring(2, 4), 16) / 255f;
            float b = Integer.valueOf(colors[color].substring(4, 6), 16) / 255f;
            animImage.setRGB(r, g, b);


            // With a duration of 1000, the piece starts 0 to 249 ms after the touch. Sheet 0 lives
            // exactly 1000 ms, and the other two sheets get an extra 101 to 200 ms.
            long startTime  = time + this.random.nextInt((int)this.duration/4);
            long endTime = startTime + this.duration;
            if (k != 0) endTime -= (random.nextInt(100) - 200);
            if (this.endTime < this.startTime+endTime) {
                this.endTime = this.startTime+endTime;
            }

            long animD = endTime - startTime;
            animImage.setStartTime(startTime);
            animImage.setEndTime(endTime);

            float y1 = y;
            float y2 = y + getFValueFromRelative(200);

            // The horizontal spawn range covers the whole canvas, from 0 to canvasWidth. The
            // vertical range is a band from the touch point down 200 relative units, clamped to
            // the canvas.
            float x1 = canvasWidth;
            float x2 = 0;

            if (x1 > canvasWidth) {
                x1 = canvasWidth;
            }


            if (y1 < 0) {
                y1 = 0;
            }
            if (y2 > canvasHeight) {
                y2 = canvasHeight;
            }

            int size = 0;
            int be = getIValueFromRelative(20);
            if (k == 0) {
                size = getIValueFromRelative(80) + random.nextInt(be);
            } else if (k == 1) {
                size = getIValueFromRelative(120) + random.nextInt(be);
            } else if (k == 2) {
                size = getIValueFromRelative(60) + random.nextInt(be);
            }

            int showHeight = Math.round(size / animImage.getWhScale());
            // Random.nextInt needs a positive bound, so an empty or inverted range falls back to
            // 10 px.
            int kk = (int)(x1 - x2);
            if (kk < 1) kk = 10;
            int kk2 = (int)(y2 - y1);
            if (kk2 < 1) kk2 = 10;
            float _x = x2 + random.nextInt(kk) - size/2;
            float _y = y1 + random.nextInt(kk2) - showHeight/2;
            animImage.setX(_x);
            animImage.setY(_y);
            animImage.setShowWidth(size);

            List<ValueAnimator> animators = new ArrayList<ValueAnimator>();
            // Each piece falls one canvas height plus up to 299 px, which carries it past the
            // bottom edge.
            ObjectAnimator go4 = ObjectAnimator.ofFloat(animImage, "y", animImage.getY(), animImage.getY() + canvasHeight + random.nextInt(300));
            setAnim(go4,animD);
            animators.add(go4);

            // Adds a sideways drift of -100 to +99 px.
            ObjectAnimator go3 = ObjectAnimator.ofFloat(animImage, "x",  animImage.getX(),animImage.getX() - 100 + random.nextInt(200));
            setAnim(go3,animD);
            animators.add(go3);

            // Fades in over the first 200 ms only, after which the piece stays opaque.
            ObjectAnimator go2 = ObjectAnimator.ofInt(animImage, "alpha",  0,255);
            setAnim(go2,200);
            animators.add(go2);

            ObjectAnimator rotationAnim = null;
            if (random.nextInt(2) == 0) {
                rotationAnim = ObjectAnimator.ofFloat(animImage, "rotate", 0,360);
            } else {
                rotationAnim = ObjectAnimator.ofFloat(animImage, "rotate", 360,0);
            }
            // The spin repeats indefinitely, with one full turn every animD/2 plus up to 199 ms,
            // in a random direction.
            rotationAnim.setDuration(animD/2 + random.nextInt(Math.round(200)));
            rotationAnim.setInterpolator(new LinearInterpolator());
            rotationAnim.setRepeatCount(ValueAnimator.INFINITE);
            rotationAnim.setRepeatMode(ObjectAnimator.RESTART);
            animators.add(rotationAnim);

            // The frame bounds come from the size of bmps1 for every sheet. All three sheets are
            // cut into the same 4×6 grid, so the range covers 0 to 23 in each case. The frames
            // loop every 1500 ms.
            ObjectAnimator go = ObjectAnimator.ofInt(animImage, "bmpIndex", 0, bmps1.size()-1);
            go.setDuration(1500);
            go.setInterpolator(new LinearInterpolator());
            go.setRepeatCount(ValueAnimator.INFINITE);
            go.setRepeatMode(ValueAnimator.RESTART);
            animators.add(go);

            animImage.setAnimators(animators);
            animImages.add(animImage);
        }
    }

    private void setAnim(ObjectAnimator go,long duration) {
        go.setDuration(duration);
        go.setInterpolator(new LinearInterpolator());
        go.setRepeatCount(0);
    }

    /**
     * Each piece takes one of these five RGB tints, chosen uniformly at random.
     */
    private String[] colors = new String[] {
            "006ffe", "ffee03", "4bfc27", "f63937", "fb2bbb"
    };
    @Override
    public int hashCode() {
        // Returns a constant, so every TickerTapeAnimPart has the same hash code.
        return "ticker".hashCode();
    }
}
