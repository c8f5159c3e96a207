/*
 * Spawns batches of ten falling mosaic tiles on touch events: the first touch adds a batch, and a
 * later touch adds another whenever it lands more than duration/8 from the last batch. Each tile
 * takes one of four shared static bitmaps at random, a width tied to that bitmap, a horizontal
 * band from the flag cycle, and animators that carry it from above the top edge to below the
 * bottom while it narrows. The constructor loads the bitmaps and onRelease recycles them, each
 * only when the inherited record call returns true.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;
import mobi.alriro.lib.bitmap.BitmapLoader;

public class MosaicFramePart extends AbsTouchAnimPart {

    private static String[] paths=new String[]{
            "frame/mosaic/mosaic_01.png",
            "frame/mosaic/mosaic_02.png",
            "frame/mosaic/mosaic_03.png",
            "frame/mosaic/mosaic_04.png",
    };
    private static Bitmap[] bmps =new Bitmap[paths.length];
    private int flag =0;//0~3  从四个区域逐次生成

    private long lastAddTime;
    private boolean isFirst =true;


    public MosaicFramePart(Context context, long duration) {
        super(context, duration);
        if(addCreateObjectRecord(MosaicFramePart.class)){//生成内存对象只限一个
            for (int i = 0; i < paths.length; i++) {
                bmps[i]=BitmapLoader.loadFromAssets(context.getResources(),paths[i]);
            }
        }
    }


    @Override
    public void onTouch(float x, float y, long time) {
        if(isFirst){
            for (int i = 0; i < 10; i++) {
                addAnimImage(0,0,time-startTime);
            }
            isFirst =false;
            lastAddTime = time;
        }
        if(Math.abs(time-lastAddTime)>duration/8){
            for (int i = 0; i < 10; i++) {
                addAnimImage(0,0,time-startTime);
            }
            lastAddTime = time;
        }
    }

    @Override
    public void onRelease() {
        if(delCreateObjectRecord(MosaicFramePart.class)){
            for (Bitmap bmp :
                    bmps) {
                if(bmp!=null && !bmp.isRecycled()){
                    bmp.recycle();
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i]=null;
            }
        }


    }



    private void addAnimImage(float x,float y,final long offSetTime){
        if(bmps ==null)return;
        AnimImage animImage=new AnimImage(context);
        List<Bitmap> images=new ArrayList<>();
        int random_mun=random.nextInt(bmps.length);
        images.add(bmps[random_mun]);
        animImage.setImages(images);

        final long offsetD=random.nextInt(200);//0~199
        animImage.setStartTime(offSetTime+offsetD);
        // nextInt(100) - 200 is -200 to -101, so subtracting it lengthens each tile's life by 101
        // to 200 ms; duration 3000 gives 3101 to 3200 ms.
        final long adDuration=duration-(random.nextInt(100)-200);
        animImage.setEndTime(offSetTime+offsetD+adDuration);

        int w= (int) canvasWidth>=20?(int) canvasWidth:20;
        //random size
        int iw=getIValueFromRelative(20);
        int isw=0;
        if(random_mun==0) {
            isw=random.nextInt(iw)+getIValueFromRelative(33);
        }else if(random_mun==1){
            isw=random.nextInt(iw)+getIValueFromRelative(12);
        }else if(random_mun==2){
            isw=random.nextInt(iw)+getIValueFromRelative(9);
        }else if(random_mun==3){
            isw=random.nextInt(iw)+getIValueFromRelative(27);
        }


        //set x y
        if(flag ==0){//0~3  从四个区域逐次生成
            // Bands run 0 to w/4, w/2 to 3w/4, w/4 to w/2, then 3w/4 to w in turn, centred by
            // subtracting isw/2.
            animImage.setX(random.nextInt(w/4)-isw/2);
            flag =1;
        }else if(flag ==1) {
            animImage.setX((w/2+random.nextInt(w/4))-isw/2);
            flag =2;
        }else if(flag ==2){
            animImage.setX((w/4+random.nextInt(w/4))-isw/2);
            flag =3;
        }else if(flag ==3){
            animImage.setX((w*3/4+random.nextInt(w/4))-isw/2);
            flag =0;
        }

        animImage.setShowWidth(isw);
        final List<ValueAnimator> animators = new ArrayList<>();
        //flotage
        final ObjectAnimator flotageAd= ObjectAnimator.ofFloat(animImage,"showWidth",isw,isw-getIValueFromRelative(20));
        setAnim(flotageAd,adDuration);
        animators.add(flotageAd);
        // y runs from a relative 70 above the top to a relative 300 past the canvas height, so
        // each tile crosses the whole canvas.
        final ObjectAnimator rotateInAd= ObjectAnimator.ofFloat(animImage,"y",-getIValueFromRelative(70),canvasHeight+getIValueFromRelative(300));
        setAnim(rotateInAd,adDuration);
        animators.add(rotateInAd);
        // Tiles are fully opaque from the start and never fade.
        animImage.setAlpha(0xff);
        animImage.setAnimators(animators);
        animImages.add(animImage);
    }

    /**
     * Applies the common timing: the given length, a LinearInterpolator for a constant rate, and
     * no repeat.
     */
    private void setAnim(ObjectAnimator objectAnimator, long duration){
        objectAnimator.setDuration(duration);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        // Every instance returns the same hash, fixed by a constant string rather than by any
        // field.
        return "mosaic".hashCode();
    }
}
