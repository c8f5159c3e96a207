/*
 * Bursts images outward from the canvas centre: each touch can spawn two images with random
 * bitmaps. Each image flies in a straight line along a random angle from a small ring around the
 * centre to beyond the canvas edge, growing as it moves. The bitmaps and their zoom ranges sit in
 * a static list of EnhanceBitmap. The list is filled when addCreateObjectRecord reports true and
 * emptied when delCreateObjectRecord reports true. The angle and path for a new image are written
 * into that shared entry and read back right away to build the animators.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class PassThroughFramePart extends AbsTouchAnimPart {

    /**
     * Eight assets; their order matches the zoom settings given in the constructor.
     */
    private static String[] paths = new String[]{
            "frame/passthrough/pass_through_0.webp",
            "frame/passthrough/pass_through_1.webp",
            "frame/passthrough/pass_through_2.webp",
            "frame/passthrough/pass_through_3.webp",
            "frame/passthrough/pass_through_4.webp",
            "frame/passthrough/pass_through_5.webp",
            "frame/passthrough/pass_through_6.webp",
            "frame/passthrough/pass_through_7.webp"
    };
    /**
     * Shared by all instances; it is filled once per record cycle and cleared on release, so the
     * constructor must run before onTouch.
     */
    private static List<EnhanceBitmap> bmps = new ArrayList<EnhanceBitmap>();

    private boolean isFirst = true;

    public PassThroughFramePart(Context context,long startTime) {
        super(context,startTime);
        // Entries 0 to 4 grow from 0.1 to 1 times the base width; entries 5 to 7 end larger, and
        // entry 7 starts at zero size.
        if(addCreateObjectRecord(PassThroughFramePart.class)){
            EnhanceBitmap bitmap1 = new EnhanceBitmap();
            bitmap1.setBitmap(getImageFromAssets(paths[0]));
            bitmap1.setEndZoom(1);
            bitmap1.setStartZoom(0.1f);
            bmps.add(bitmap1);
            EnhanceBitmap bitmap2 = new EnhanceBitmap();
            bitmap2.setBitmap(getImageFromAssets(paths[1]));
            bitmap2.setEndZoom(1);
            bitmap2.setStartZoom(0.1f);
            bmps.add(bitmap2);
            EnhanceBitmap bitmap3 = new EnhanceBitmap();
            bitmap3.setBitmap(getImageFromAssets(paths[2]));
            bitmap3.setEndZoom(1);
            bitmap3.setStartZoom(0.1f);
            bmps.add(bitmap3);
            EnhanceBitmap bitmap4 = new EnhanceBitmap();
            bitmap4.setBitmap(getImageFromAssets(paths[3]));
            bitmap4.setEndZoom(1);
            bitmap4.setStartZoom(0.1f);
            bmps.add(bitmap4);
            EnhanceBitmap bitmap5 = new EnhanceBitmap();
            bitmap5.setBitmap(getImageFromAssets(paths[4]));
            bitmap5.setEndZoom(1);
            bitmap5.setStartZoom(0.1f);
            bmps.add(bitmap5);
            EnhanceBitmap bitmap6 = new EnhanceBitmap();
            bitmap6.setBitmap(getImageFromAssets(paths[5]));
            bitmap6.setEndZoom(1.2f);
            bitmap6.setStartZoom(0.1f);
            bmps.add(bitmap6);
            EnhanceBitmap bitmap7 = new EnhanceBitmap();
            bitmap7.setBitmap(getImageFromAssets(paths[6]));
            bitmap7.setEndZoom(1.1f);
            bitmap7.setStartZoom(0.1f);
            bmps.add(bitmap7);
            EnhanceBitmap bitmap8 = new EnhanceBitmap();
            bitmap8.setBitmap(getImageFromAssets(paths[7]));
            bitmap8.setEndZoom(1.3f);
            bitmap8.setStartZoom(0.0f);
            bmps.add(bitmap8);
        }
    }

    /**
     * The log call draws an extra random number. lastAddTime updates on every touch, so images
     * spawn only when consecutive touches are more than 2 time units apart.
     */
    @Override
    public void onTouch(float x, float y, long currentTime) {
        Log.e("TAG"," random.nextInt(bmps.size()="+random.nextInt(bmps.size()));
        if (Math.abs(currentTime - lastAddTime) > 2) {
            addAnimImage(currentTime-startTime,random.nextInt(bmps.size()));
            addAnimImage(currentTime-startTime,random.nextInt(bmps.size()));
        }
        lastAddTime = currentTime;
    }

    /**
     * Builds one image that flies outward for 1800, with an end time of 10000 after its start. The
     * angle is stored in the shared entry, so the next call overwrites it.
     */
    @SuppressLint("AnimatorKeep")
    private void addAnimImage(final long currentTime,int mIndex) {
        final AnimImage image = new AnimImage(context);
        final List<Bitmap> bmps1 = new ArrayList<Bitmap>();
        bmps1.add(bmps.get(mIndex).getBitmap());
        image.setImages(bmps1);
        // Set duration
        image.setX(random.nextInt((int) canvasWidth));
        image.setY(100);
        image.setBmpIndex(0);
        image.setShowWidth(canvasWidth/10);
        image.setStartTime(currentTime);
        long duration = 10000;
        image.setEndTime(currentTime + duration);
        image.setAlpha(255);
        bmps.get(mIndex).setAngle(random.nextInt(360));
        // End radius is the longer canvas side plus 0.6 of the width, which is greater than the
        // distance from the centre to any corner, so every path ends off-screen.
        float minr = canvasWidth > canvasHeight ? canvasWidth:canvasHeight;
        minr = minr + canvasWidth/10f*6;
        // Angle 0 points up and grows clockwise: sin gives x and minus cos gives y. For a
        // 1080x1920 canvas at 90°, the path runs from (675, 960) to (3108, 960).
        bmps.get(mIndex).setStartX((float) (canvasWidth / 2f + canvasWidth/8f * Math.sin(bmps.get(mIndex).getAngle() * Math.PI / 180)));
        bmps.get(mIndex).setStartY((float) (canvasHeight / 2f - canvasWidth/8f * Math.cos(bmps.get(mIndex).getAngle() * Math.PI / 180)));
        bmps.get(mIndex).setEndX((float) (canvasWidth / 2f + minr * Math.sin(bmps.get(mIndex).getAngle() * Math.PI / 180)));
        bmps.get(mIndex).setEndY((float) (canvasHeight / 2f - minr * Math.cos(bmps.get(mIndex).getAngle() * Math.PI / 180)));
        List<ValueAnimator> animators = new ArrayList<ValueAnimator>();
        ObjectAnimator objectAnimatory = ObjectAnimator.ofFloat(image, "y",bmps.get(mIndex).getStartY(),bmps.get(mIndex).getEndY());
        setAnim(objectAnimatory,1800);
        ObjectAnimator objectAnimatorx = ObjectAnimator.ofFloat(image, "x",bmps.get(mIndex).getStartX(),bmps.get(mIndex).getEndX());
        setAnim(objectAnimatorx,1800);
        // Size grows from startZoom to endZoom times a tenth of the width. For a 1080-wide canvas
        // and entry 7, that is from 0 to 140.4.
        ObjectAnimator objectAnimatorWidth = ObjectAnimator.ofFloat(image, "showWidth",image.getShowWidth()*bmps.get(mIndex).getStartZoom(),image.getShowWidth()*bmps.get(mIndex).getEndZoom());
        setAnim(objectAnimatorWidth,1800);
        animators.add(objectAnimatory);
        animators.add(objectAnimatorx);
        animators.add(objectAnimatorWidth);
        // Rotates the image to its flight angle so it faces along its path.
        image.setRotate(bmps.get(mIndex).getAngle());
        image.setAnimators(animators);
        animImages.add(image);
    }

    /**
     * Reference-size converters based on a 1080 unit. The F variants and getIHeightFromRelative
     * return unrounded floats; getIWidthFromRelative rounds to an int.
     */
    public float getFWidthFromRelative(float value) {
        return value / 1080 * canvasWidth;
    }
    public float getFHeightFromRelative(float value) {
        return value / 1080 * canvasHeight;
    }
    public int getIWidthFromRelative(float value) {
        return Math.round(value / 1080 * canvasWidth);
    }
    public float getIHeightFromRelative(float value) {
        return value / 1080 * canvasHeight;
    }

    /**
     * Bitmaps are recycled and the list cleared only when the record call reports true; the next
     * constructor whose record call reports true reloads them.
     */
    @Override
    public void onRelease() {
        if(delCreateObjectRecord(PassThroughFramePart.class)){
            for (int i = 0; i < bmps.size(); i++) {
                if (bmps.get(i).getBitmap() != null) {
                    bmps.get(i).getBitmap().recycle();
                }
                bmps.get(i).setBitmap(null);
            }
            bmps.clear();
        }
    }

    /**
     * One bitmap together with its zoom range and the last path computed for it. The zoom values
     * default to 1 unless set.
     */
    public class EnhanceBitmap {
        private Bitmap bitmap;
        private int angle = 0;
        private float startX;
        private float startY;
        private float endX;
        private float endY;
        private float startZoom=1f;
        private float endZoom=1f;

        public Bitmap getBitmap() {
            return bitmap;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public int getAngle() {
            return angle;
        }

        public void setAngle(int angle) {
            this.angle = angle;
        }

        public float getStartX() {
            return startX;
        }

        public void setStartX(float startX) {
            this.startX = startX;
        }

        public float getStartY() {
            return startY;
        }

        public void setStartY(float startY) {
            this.startY = startY;
        }

        public float getEndX() {
            return endX;
        }

        public void setEndX(float endX) {
            this.endX = endX;
        }

        public float getEndY() {
            return endY;
        }

        public void setEndY(float endY) {
            this.endY = endY;
        }

        public float getStartZoom() {
            return startZoom;
        }

        public void setStartZoom(float startZoom) {
            this.startZoom = startZoom;
        }

        public float getEndZoom() {
            return endZoom;
        }

        public void setEndZoom(float endZoom) {
            this.endZoom = endZoom;
        }
    }

    /**
     * Returns a rotated copy of the bitmap. createBitmap can hand back the source itself, so the
     * source is recycled only when a new bitmap came back, and callers must not use it after a
     * rotation.
     */
    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        //旋转图片 动作
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // 创建新的图片
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if(resizedBitmap != bitmap){
            if(bitmap != null && !bitmap.isRecycled()){
                bitmap.recycle();
            }
        }
        return resizedBitmap;
    }

    /**
     * Single linear pass with no repeat.
     */
    private void setAnim(ObjectAnimator objectAnimator, long duration){
        objectAnimator.setDuration(duration);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setRepeatCount(0);
    }
    /**
     * Integer between Min and Max: the random fraction times (Max-Min+1) is truncated after adding
     * Min, so with Min 2 and Max 5 the result is 2 to 5.
     */
    public int getRandom(float Min,float Max){
        int Result= (int) (Min+(Math.random()*(Max-Min+1)));
        return Result;
    }

    @Override
    public int hashCode() {
        return "PassThroughFramePart".hashCode();
    }
}
