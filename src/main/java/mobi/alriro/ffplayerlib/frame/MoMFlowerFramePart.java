/*
 * Spawns batches of falling, fading, spinning flower and leaf sprites into the inherited
 * animImages list in response to touch events. onTouch adds a first batch on its first call, then
 * another whenever a touch time is more than a quarter of duration away from the last batch. Each
 * add method builds one AnimImage with a staggered start, a horizontal band taken from its own
 * cycle, a random width and its animators. The bitmaps sit in static arrays shared by all
 * instances; the constructor fills them and onRelease recycles and clears them, each only when the
 * inherited record call returns true.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;
import mobi.alriro.ffplayerlib.touchsticker.LinearPlayAnimator;

public class MoMFlowerFramePart extends AbsTouchAnimPart {

    /**
     * Index 0 is the large flower used by addFlowerAnimImage and index 1 the small one used by
     * addFlowerAnimImage2, so both entries must stay in this order.
     */
    private static String[] flowerPaths=new String[]{
            "frame/mom_flower/01.png",
            "frame/mom_flower/03.png",
    };

    /**
     * Leaves are picked at random over the whole array, so an entry added here is used without
     * other changes.
     */
    private static String[] leafPaths=new String[]{
            "frame/mom_flower/02.png",
            "frame/mom_flower/04.png",
    };

    private static Bitmap[] flowerBmps =new Bitmap[flowerPaths.length];
    private static Bitmap[] leafBmps =new Bitmap[leafPaths.length];

    /**
     * Each flag cycles its own sprite kind through the four bands, so large flowers, small flowers
     * and leaves advance independently.
     */
    private int flowerFlag =0;//0~3  从四个区域逐次生成
    private int flowerFlag2 =0;//0~3  从四个区域逐次生成
    private int leafFlag =0;//0~3  从四个区域逐次生成

    /**
     * Touch time of the last batch; each later touch is measured against it to pace batches.
     */
    private long lastAddTime;
    private boolean isFirst =true;


    public MoMFlowerFramePart(Context context, long duration) {
        super(context, duration);
        // Loading depends on the boolean from addCreateObjectRecord; when it is false the static
        // arrays keep whatever they already hold.
        if(addCreateObjectRecord(MoMFlowerFramePart.class)){//生成内存对象只限一个
            for (int i = 0; i < flowerPaths.length; i++) {
                flowerBmps[i]=getImageFromAssets(flowerPaths[i]);
            }
            for (int i = 0; i < leafPaths.length; i++) {
                leafBmps[i]=getImageFromAssets(leafPaths[i]);
            }
        }
    }


    @Override
    public void onTouch(float x, float y, long time) {
        // The first touch seeds a batch and sets lastAddTime to the same time, so the interval
        // check below cannot also fire in this call.
        if(isFirst){
            for (int i = 0; i < 3; i++) {
                // time - startTime turns the absolute touch time into an offset from this part's
                // start.
                addLeafAnimImage(0,0,time - startTime);
            }
            for (int i = 0; i < 2; i++) {
                addFlowerAnimImage2(0,0,time - startTime);
            }
            for (int i = 0; i < 1; i++) {
                addFlowerAnimImage(0,0,time - startTime);
            }
            isFirst =false;
            lastAddTime = time;
        }
        // Math.abs makes jumps backwards in time count too; with duration 4000, a batch of three
        // leaves, two small and two large flowers comes when a touch lands more than 1000 ms from
        // the last one.
        if(Math.abs(time-lastAddTime)>duration/4){
            for (int i = 0; i < 3; i++) {
                addLeafAnimImage(0,0,time - startTime);
            }
            for (int i = 0; i < 2; i++) {
                addFlowerAnimImage2(0,0,time - startTime);
            }
            for (int i = 0; i < 2; i++) {
                addFlowerAnimImage(0,0,time - startTime);
            }
            lastAddTime = time;
        }
    }

    @Override
    public void onRelease() {
        // Recycling and nulling happen only when delCreateObjectRecord returns true; the
        // isRecycled check skips slots already recycled.
        if(delCreateObjectRecord(MoMFlowerFramePart.class)){
            for (Bitmap bmp :
                    flowerBmps) {
                if(bmp!=null && !bmp.isRecycled()){
                    bmp.recycle();
                }
            }
            for (int i = 0; i < flowerBmps.length; i++) {
                flowerBmps[i]=null;
            }


            for (Bitmap bmp :
                    leafBmps) {
                if(bmp!=null && !bmp.isRecycled()){
                    bmp.recycle();
                }
            }
            for (int i = 0; i < leafBmps.length; i++) {
                leafBmps[i]=null;
            }
        }


    }


    private void addFlowerAnimImage(float x,float y,final long offSetTime){
        if(flowerBmps ==null)return;
        AnimImage animImage=new AnimImage(context);
        List<Bitmap> images=new ArrayList<>();
        images.add(flowerBmps[0]);
        animImage.setImages(images);

        // The start is staggered by 0 to duration/4 - 1 ms so sprites in one batch appear one
        // after another; the cast happens before the division, and duration must be at least 4 or
        // nextInt gets a zero bound and throws.
        final int offsetD=random.nextInt(((int)duration/4));
        animImage.setStartTime(offSetTime+offsetD);
        // The end time is the start plus duration, so each sprite lives exactly duration ms.
        final int adDuration=(int)duration;
        animImage.setEndTime(offSetTime+adDuration+offsetD);

        // Canvas size is clamped to at least 20 so w/4 and h/2 stay positive bounds for nextInt.
        int w= (int) canvasWidth>=20?(int) canvasWidth:20;
        int h= (int) canvasHeight>=20?(int) canvasHeight:20;
        //random size
        int iw=getIValueFromRelative(120+random.nextInt(20));
        animImage.setShowWidth(iw);
        //set x y
        if(flowerFlag ==0){//0~3  从四个区域逐次生成
            // Bands are visited as 0 to w/4, w/2 to 3w/4, w/4 to w/2, then 3w/4 to w, and iw/2 is
            // subtracted to centre the sprite on the picked point; with w = 400 and iw = 120, flag
            // 1 gives x from 140 to 239.
            animImage.setX(random.nextInt(w/4)-iw/2);
            flowerFlag =1;
        }else if(flowerFlag ==1) {
            animImage.setX((w/2+random.nextInt(w/4))-iw/2);
            flowerFlag =2;
        }else if(flowerFlag ==2){
            animImage.setX((w/4+random.nextInt(w/4))-iw/2);
            flowerFlag =3;
        }else if(flowerFlag ==3){
            animImage.setX((w*3/4+random.nextInt(w/4))-iw/2);
            flowerFlag =0;
        }

        // y falls in the upper half of the canvas, lifted by a relative 200, so the flower can
        // start partly above the top edge.
        animImage.setY(random.nextInt(h/2)-getFValueFromRelative(200));
        final List<ValueAnimator> animators = new ArrayList<>();

        //flotage

        final ObjectAnimator flotageAd= ObjectAnimator.ofFloat(animImage,"y",animImage.getY(),animImage.getY()+getFValueFromRelative(700));
        // The fall lasts the whole lifetime, from the starting y down by a relative 700.
        setAnim(flotageAd,adDuration);
        animators.add(flotageAd);
        //set alpha
        int alpha=80+random.nextInt(176);//80~255
        final ObjectAnimator alphaAd1= ObjectAnimator.ofInt(animImage,"alpha",0,alpha);
        final ObjectAnimator alphaAd2= ObjectAnimator.ofInt(animImage,"alpha",alpha,alpha);
        final ObjectAnimator alphaAd3= ObjectAnimator.ofInt(animImage,"alpha",alpha,0);
        // The three alpha stages last 300, duration - 900 and 600 ms, adding up to duration; the
        // middle one holds alpha steady, and a duration under 900 gives it a negative length,
        // which setDuration rejects.
        setAnim(alphaAd1,300);
        setAnim(alphaAd2,adDuration-900);
        setAnim(alphaAd3,600);
        animators.add(new LinearPlayAnimator(alphaAd1,alphaAd2,alphaAd3));//线性播放动画管理器

        //random rotation
        int roation1=240;
        int rotation2=240+random.nextInt(90);//240~329
        // Half the time both angles are negated so the flower spins the other way; either way it
        // turns by 0 to 89 degrees, e.g. 240 to 300 or -240 to -300.
        int rotationIsPlus=random.nextInt(2);
        if(rotationIsPlus==0){
            roation1=-roation1;
            rotation2=-rotation2;
        }
        final ObjectAnimator rotationAd= ObjectAnimator.ofFloat(animImage,"rotate",roation1,rotation2);
        setAnim(rotationAd,adDuration);
        animators.add(rotationAd);

        // Alpha starts at 0 so the sprite stays hidden until the fade-in runs.
        animImage.setAlpha(0);
        animImage.setAnimators(animators);
        animImages.add(animImage);
    }


    /**
     * Works like addFlowerAnimImage but uses the small flower flowerBmps[1], a relative width of
     * 60 to 79, its own band cycle in flowerFlag2, and a start y lifted by iw/2 instead of a
     * relative 200.
     */
    private void addFlowerAnimImage2(float x,float y,final long offSetTime){
        if(flowerBmps ==null)return;
        AnimImage animImage=new AnimImage(context);
        List<Bitmap> images=new ArrayList<>();
        images.add(flowerBmps[1]);
        animImage.setImages(images);

        final int offsetD=random.nextInt(((int)duration/4));
        animImage.setStartTime(offSetTime+offsetD);
        final int adDuration=(int)duration;
        animImage.setEndTime(offSetTime+adDuration+offsetD);

        int w= (int) canvasWidth>=20?(int) canvasWidth:20;
        int h= (int) canvasHeight>=20?(int) canvasHeight:20;
        //random size
        int iw=getIValueFromRelative(60+random.nextInt(20));
        animImage.setShowWidth(iw);
        //set x y
        if(flowerFlag2 ==0){//0~3  从四个区域逐次生成
            animImage.setX(random.nextInt(w/4)-iw/2);
            flowerFlag2 =1;
        }else if(flowerFlag2 ==1) {
            animImage.setX((w/2+random.nextInt(w/4))-iw/2);
            flowerFlag2 =2;
        }else if(flowerFlag2 ==2){
            animImage.setX((w/4+random.nextInt(w/4))-iw/2);
            flowerFlag2 =3;
        }else if(flowerFlag2 ==3){
            animImage.setX((w*3/4+random.nextInt(w/4))-iw/2);
            flowerFlag2 =0;
        }


        animImage.setY(random.nextInt(h/2)-iw/2);
        final List<ValueAnimator> animators = new ArrayList<>();

        //flotage

        final ObjectAnimator flotageAd= ObjectAnimator.ofFloat(animImage,"y",animImage.getY(),animImage.getY()+getFValueFromRelative(700));
        setAnim(flotageAd,adDuration);
        animators.add(flotageAd);
        //set alpha
        int alpha=80+random.nextInt(176);//80~255
        final ObjectAnimator alphaAd1= ObjectAnimator.ofInt(animImage,"alpha",0,alpha);
        final ObjectAnimator alphaAd2= ObjectAnimator.ofInt(animImage,"alpha",alpha,alpha);
        final ObjectAnimator alphaAd3= ObjectAnimator.ofInt(animImage,"alpha",alpha,0);
        setAnim(alphaAd1,300);
        setAnim(alphaAd2,adDuration-900);
        setAnim(alphaAd3,600);
        animators.add(new LinearPlayAnimator(alphaAd1,alphaAd2,alphaAd3));//线性播放动画管理器

        //random rotation
        int roation1=240;
        int rotation2=240+random.nextInt(90);//240~329
        int rotationIsPlus=random.nextInt(2);
        if(rotationIsPlus==0){
            roation1=-roation1;
            rotation2=-rotation2;
        }
        final ObjectAnimator rotationAd= ObjectAnimator.ofFloat(animImage,"rotate",roation1,rotation2);
        setAnim(rotationAd,adDuration);
        animators.add(rotationAd);

        animImage.setAlpha(0);
        animImage.setAnimators(animators);
        animImages.add(animImage);
    }

    /**
     * Builds one leaf from a random leaf bitmap that drifts along a curved path instead of falling
     * straight, with a full-opacity fade and a smaller random spin.
     */
    private void addLeafAnimImage(float x,float y,final long offSetTime){
        if(leafBmps ==null)return;
        final AnimImage animImage=new AnimImage(context);
        List<Bitmap> images=new ArrayList<>();
        int random_mun=random.nextInt(leafBmps.length);
        images.add(leafBmps[random_mun]);
        animImage.setImages(images);

        final int offsetD=random.nextInt(((int)duration/4));
        animImage.setStartTime(offSetTime+offsetD);
        final int adDuration=(int)duration;
        animImage.setEndTime(offSetTime+adDuration+offsetD);

        int w= (int) canvasWidth>=20?(int) canvasWidth:20;
        //random size
        int iw=getIValueFromRelative(40+random.nextInt(20));
        animImage.setShowWidth(iw);
        //set x y
        if(leafFlag ==0){//0~3  从四个区域逐次生成
            // The band is written into the local x, which then becomes the start of the drift
            // path.
            x=random.nextInt(w/4)-iw/2;
            leafFlag =1;
        }else if(leafFlag ==1) {
            x=(w/2+random.nextInt(w/4))-iw/2;
            leafFlag =2;
        }else if(leafFlag ==2){
            x=(w/4+random.nextInt(w/4))-iw/2;
            leafFlag =3;
        }else if(leafFlag ==3){
            x=(w*3/4+random.nextInt(w/4))-iw/2;
            leafFlag =0;
        }


        // Height is clamped to at least 20, as in the other methods, so nextInt never gets a
        // zero bound.
        int h= (int) canvasHeight>=20?(int) canvasHeight:20;
        // y lies in the upper half of the canvas, lifted by the whole leaf width iw.
        y=random.nextInt(h/2)-iw;
        final List<ValueAnimator> animators = new ArrayList<>();
        //random move
        final Path movePath = new Path();
        int isRightLeft=random.nextInt(2)==0?-1:1;//1 or -1
        // The end point is 200 to 399 relative units to the side chosen by isRightLeft and 360 to
        // 559 relative units lower.
        float x2= x+ isRightLeft*getIValueFromRelative(200+random.nextInt(200));
        float y2=y+getIValueFromRelative(360)+getIValueFromRelative(random.nextInt(200));
        float y4=isRightLeft*getIValueFromRelative(60+random.nextInt(60));
        movePath.moveTo(x,y);
        // The control point is the midpoint (x + x2)/2, (y + y2)/2 shifted by -y4 in x and +y4 in
        // y, bending the curve; with relative units equal to pixels, start (100, 0), end (400,
        // 500) and y4 = 80, it is (170, 330).
        movePath.quadTo(x2+(x-x2)/2-y4, y2+(y-y2)/2+y4, x2, y2);
        final PathMeasure pathMeasure = new PathMeasure();
        pathMeasure.setPath(movePath, false);
        // The animator runs over distance along the path, 0 to its full length, so with the linear
        // interpolator the leaf moves at constant speed along the curve.
        ValueAnimator flotageAd= ValueAnimator.ofFloat(0,pathMeasure.getLength());
        setAnim(flotageAd,adDuration);
        flotageAd.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                float[] currentPos = new float[2];   //当前点的实际位置
                // getPosTan turns the travelled distance into the point on the path; no tangent is
                // needed, so null is passed.
                pathMeasure.getPosTan(value, currentPos, null);
                animImage.setX(currentPos[0]);
                animImage.setY(currentPos[1]);
            }
        });
        animators.add(flotageAd);

        // The start position is set directly so the sprite sits at the path start before the first
        // animator update.
        animImage.setX(x);
        animImage.setY(y);

        //set alpha
        final ObjectAnimator alphaAd1= ObjectAnimator.ofInt(animImage,"alpha",0,255);
        final  ObjectAnimator alphaAd2= ObjectAnimator.ofInt(animImage,"alpha",255,255);
        final ObjectAnimator alphaAd3= ObjectAnimator.ofInt(animImage,"alpha",255,0);
        // Fade in and out take 300 ms each with duration - 600 ms held at 255 between them, so
        // duration must be at least 600 for the hold length to be non-negative.
        setAnim(alphaAd1,300);
        setAnim(alphaAd2,adDuration-600);
        setAnim(alphaAd3,300);
        animators.add(new LinearPlayAnimator(alphaAd1,alphaAd2,alphaAd3));//线性播放动画管理器

        //random rotation
        int roation1=random.nextInt(90);//0~ 90
        // The end angle is the start angle plus 0 to 139 degrees, and the shared sign flip below
        // keeps the turn in one direction.
        int rotation2=roation1+random.nextInt(140);
        int rotationIsPlus=random.nextInt(2);
        if(rotationIsPlus==0){
            roation1=-roation1;
            rotation2=-rotation2;
        }
        final ObjectAnimator rotationAd= ObjectAnimator.ofFloat(animImage,"rotate",roation1,rotation2);
        setAnim(rotationAd,adDuration);
        animators.add(rotationAd);

        animImage.setAlpha(0);
        animImage.setAnimators(animators);
        animImages.add(animImage);
    }

    /**
     * Applies the common timing: the given length, a LinearInterpolator for a constant rate, and
     * no repeat.
     */
    private void setAnim(ValueAnimator valueAnimator, long duration){
        valueAnimator.setDuration(duration);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        // Every instance returns the same hash, fixed by a constant string rather than by any
        // field.
        return "EasterFlowerFramePart".hashCode();
    }
}
