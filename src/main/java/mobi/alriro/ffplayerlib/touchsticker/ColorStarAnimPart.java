/*
 * Spawns glowing, tinted star points at every touch event. The constructor loads three asset
 * bitmaps into a static array. When the third one exists, it turns each of the first two into a
 * mutable copy with the third drawn blurred at its centre, so the third serves only as a glow and
 * spawns pick from the first two. onTouch adds ten stars per call with no time throttle.
 * addAnimImage gives each star a random tint, a staggered time window, and animators that enlarge,
 * drift, fade and brighten it. Loading and recycling are gated by the per-class record calls, so
 * instances share one set of bitmaps.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.bitmap.BitmapLoader;

/**
 * 彩色的星形点
 *
 */
public class ColorStarAnimPart extends AbsTouchAnimPart {
    //图片路径集合
    private static String[] paths = {"touchanim/colorstar/01.webp","touchanim/colorstar/02.webp",
            "touchanim/colorstar/03.webp"};
    /**
     * Shared across instances. Slots are filled in the constructor and nulled in onRelease.
     */
    private static Bitmap[] bmps = new Bitmap[paths.length];
    //蓝,黄,绿,红,粉红
    private String[] colors ={"006ffe", "ffee03", "4bfc27", "f63937", "fb2bbb" };
    /**
     * Bitmaps are loaded and composited only when addCreateObjectRecord returns true; other
     * instances reuse the static array as it stands.
     */
    public ColorStarAnimPart(Context context, long timeLength) {
        super(context, timeLength);
        if(addCreateObjectRecord(ColorStarAnimPart.class)){
            for (int i = 0; i < paths.length; i++) {
                synchronized (bmps){
                    bmps[i] = BitmapLoader.loadAssetBitmap(context.getResources(), paths[i]);
                }
            }
            // 把第三张图模糊后绘制到其余每张图的中央
            if(paths.length>2&&bmps[paths.length-1]!=null){
                for (int i = 0; i < paths.length-1 ; i++) {
                    // copy with ARGB_8888 and mutable=true gives a bitmap that a Canvas can draw
                    // into. The result then replaces the original in its slot.
                    Bitmap tempB = bmps[i].copy(Bitmap.Config.ARGB_8888,true);
                    if(tempB!=null){
                        Canvas canvas = new Canvas(tempB);
                        Paint paint = new Paint();
                        // A NORMAL blur with a 100-pixel radius softens the third image into a
                        // halo.
                        paint.setMaskFilter(new BlurMaskFilter(100, BlurMaskFilter.Blur.NORMAL));
                        // Centres a half-size rectangle. For a 200x200 image, x = (200-100)/2 =
                        // 50, so the glow fills 50..150 on each axis.
                        int x = (canvas.getWidth()-canvas.getWidth()/2)/2;
                        int y = (canvas.getHeight()-canvas.getHeight()/2)/2;
                        Rect source = new Rect(0,0,bmps[2].getWidth(),bmps[2].getHeight());
                        RectF dest = new RectF(x,y,x+canvas.getWidth()/2,y+canvas.getHeight()/2);
                        canvas.drawBitmap(bmps[2],source,dest,paint);
                        bmps[i] = tempB;
                    }
                }
            }
        }
    }

    /**
     * Ten stars are added on every call, whatever the time since the last spawn, so the spawn rate
     * follows the touch event rate.
     */
    @Override
    protected void onTouch(float x, float y, long time) {
        //每次添加或移动轨迹 就添加 这几个的图片
        for (int i = 0; i < 10; i++) {
            addAnimImage(x, y, time - startTime);
        }
        this.lastAddTime = time;
    }

    @Override
    public void onRelease() {
        if(delCreateObjectRecord(ColorStarAnimPart.class)){
            for (Bitmap bmp: bmps) {
                // 释放资源 Release resources
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
        }
    }

    /**
     * 添加纹理当前画面的集合
     * @param x 触摸点x
     * @param y 触摸点y
     * @param time 当前画面运行时间
     */
    private void addAnimImage(float x, float y, long time) {
        if(bmps != null){
            AnimImage animImage = new AnimImage(context);
            List<Bitmap> imgList = new ArrayList<>();
            // nextInt(2) picks only index 0 or 1, the two composited images. The index also
            // chooses the base size below.
            int index = random.nextInt(2);
            imgList.add(bmps[index]);//填充纹理图集合
            animImage.setImages(imgList);//设置纹理图
            //设置随机颜色
            //Set the random color
            int randomColor = random.nextInt(colors.length);
            float r = Integer.valueOf(colors[randomColor].substring(0, 2), 16) / 255.0f;
            float g = Integer.valueOf(colors[randomColor].substring(2, 4), 16) / 255.0f;
            float b = Integer.valueOf(colors[randomColor].substring(4, 6), 16) / 255.0f;
            // 设置RGB
            animImage.setRGB(r, g, b);
            // Staggers starts within duration/30. For example, duration 1500 spreads the ten
            // starts of a call over up to 50 ms. duration/30 must be positive for nextInt.
            long sTime = time + random.nextInt((int) duration / 30);
            // -(nextInt(100)-200) adds 101 to 200 ms, so a lifetime runs from duration+101 to
            // duration+200.
            long eTime = sTime + duration -(random.nextInt(100)-200);
            // eTime is relative to startTime, so it is shifted to absolute time before it can
            // raise endTime.
            if (endTime < eTime + startTime) endTime = eTime + startTime;
            long animTime = eTime - sTime;
            animImage.setStartTime(sTime);
            // 设置绘制时间段 Set the drawing time interval
            animImage.setEndTime(eTime);

            int showWidthControl = getIValueFromRelative(20);
            int showWidth;
            // Index 0 starts rel(30) wide and index 1 starts rel(43) wide, each plus up to rel(20)
            // of random extra.
            if(index == 0) {
                showWidth = getIValueFromRelative(30) + random.nextInt(showWidthControl);
            }else{
                showWidth = getIValueFromRelative(43) + random.nextInt(showWidthControl);
            }
            int showHeight = Math.round(showWidth/animImage.getWhScale());

            // Centres the star on the touch, then offsets it by up to rel(20) right and down,
            // reusing the width jitter bound.
            animImage.setX(random.nextInt(showWidthControl) + x-showWidth/2);
            animImage.setY(random.nextInt(showWidthControl) + y-showHeight/2);
            animImage.setShowWidth(showWidth);
            List<ValueAnimator> valueAnimatorList = new ArrayList<>();
            // Over its life the star grows by rel(40), drifts up to rel(100) either way on each
            // axis, and fades from 255 to 0.
            ObjectAnimator objectAnimatorWidth = ObjectAnimator.ofFloat(animImage, "showWidth", showWidth, showWidth + getIValueFromRelative(40));
            setAnim(objectAnimatorWidth, animTime);
            valueAnimatorList.add(objectAnimatorWidth);
            ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(animImage, "y", animImage.getY(),  animImage.getY()-getIValueFromRelative(100)+random.nextInt(getIValueFromRelative(200)));
            setAnim(objectAnimatorY, animTime);
            valueAnimatorList.add(objectAnimatorY);
            ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(animImage, "x",
                    animImage.getX(), animImage.getX()-getIValueFromRelative(100)+random.nextInt(getIValueFromRelative(200)));
            setAnim(objectAnimatorX, animTime);
            valueAnimatorList.add(objectAnimatorX);
            ObjectAnimator objectAnimatorA = ObjectAnimator.ofInt(animImage, "alpha", 255, 250, 240, 0);
            setAnim(objectAnimatorA, animTime);
            valueAnimatorList.add(objectAnimatorA);
            // 亮度动画，先快后慢
            ObjectAnimator log = ObjectAnimator.ofInt(animImage,"brightness",60,(random.nextInt(2)==0)?150:170);
            log.setDuration(animTime);
            log.setInterpolator(new DecelerateInterpolator());
            log.setRepeatCount(0);
            valueAnimatorList.add(log);
            animImage.setAnimators(valueAnimatorList);
            this.animImages.add(animImage);
        }
    }

    /**
     * One-shot linear animator over timeL. Every linear animator of a star shares animTime, so
     * they end together with the brightness change.
     */
    private void setAnim(ObjectAnimator objectAnimator, long timeL){
        objectAnimator.setDuration(timeL);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setRepeatCount(0);
    }

    /**
     * The hash depends only on the class name, so all instances hash alike.
     */
    @Override
    public int hashCode() {
        return "ColorStarAnimPart".hashCode();
    }
}
