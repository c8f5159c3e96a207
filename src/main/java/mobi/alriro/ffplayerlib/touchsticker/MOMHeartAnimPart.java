/*
 * Spawns two kinds of heart sprites along a touch track: large hearts alternating between two
 * images, and small hearts picked at random and scattered around the finger. onTouch keeps a
 * separate spawn timer for each kind. Each sprite gets a three-stage alpha envelope that lasts
 * exactly duration; large hearts also grow in. Both static bitmap arrays are shared by every
 * instance and freed in onRelease.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class MOMHeartAnimPart extends AbsTouchAnimPart {

    private static String[] paths=new String[]{
            "touchanim/mom_heart/01.webp",
            "touchanim/mom_heart/02.webp",
    };
    private static String[] paths2=new String[]{
            "touchanim/mom_heart/04.webp",
            "touchanim/mom_heart/05.webp",
            "touchanim/mom_heart/06.webp",
            "touchanim/mom_heart/07.webp",
            "touchanim/mom_heart/08.webp",
    };

    /**
     * Static, so one loaded set serves all instances; filled only when addCreateObjectRecord
     * returns true.
     */
    private static Bitmap[]bmps=new Bitmap[paths.length];
    private static Bitmap[]bmps2=new Bitmap[paths2.length];

    /**
     * index flips between 0 and 1 on each large heart, so consecutive large hearts alternate
     * images.
     */
    int index=0;
    int index2=0;

    public MOMHeartAnimPart(Context context, long starTime){
        super(context,starTime);
        if(addCreateObjectRecord(MOMHeartAnimPart.class)){
            for(int i=0;i<paths.length;i++) {
                bmps[i]=getImageFromAssets(paths[i]);
            }
            for(int i=0;i<paths2.length;i++) {
                bmps2[i]=getImageFromAssets(paths2[i]);
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long time) {
        // The first touch seeds two small hearts and one large. After that, each kind spawns again
        // only when more than duration/8 has passed since its own last spawn; duration 2000 gives
        // intervals over 250 ms.
        if(isFirst){
            for(int i=0;i<2;i++) {
                addAnimImage1(x,y,time-startTime);
            }
            addAnimImage(x,y,time-startTime);
            isFirst=false;
            lastAddTime=time;
            lastAddTime2=time;
        }
        if(Math.abs(time-lastAddTime2)>duration/8){
            addAnimImage1(x,y,time-startTime);
            lastAddTime2=time;
        }
        if(Math.abs(time-lastAddTime)>duration/8){
            addAnimImage(x,y,time-startTime);
            lastAddTime=time;
        }
    }

    private void addAnimImage(float x,float y,long startTime){
        if(bmps!=null){
            final AnimImage animImage=new AnimImage(context);
            List<Bitmap> bs=new ArrayList<Bitmap>();
            if(index==0){
                bs.add(bmps[0]);
                index=1;
            }else if(index==1){
                bs.add(bmps[1]);
                index=0;
            }
            animImage.setImages(bs);

            // Lifetime is exactly duration. endTime is kept in absolute time, hence the
            // this.startTime offset.
            long et=startTime+duration;
            if(endTime<this.startTime+et){
                endTime=this.startTime+et;
            }

            animImage.setStartTime(startTime);
            animImage.setEndTime(et);
            animImage.setAlpha(255);
            List<ValueAnimator>animators=new ArrayList<>();
            // Width is 90..119 relative units. The height comes from the image aspect ratio and is
            // used to center the heart on the touch point.
            int w= getIValueFromRelative(90 + random.nextInt(30));
            int h=Math.round(w/animImage.getWhScale());
            animImage.setX(x-w/2);
            animImage.setY(y - h / 2);
            animImage.setShowWidth(w);

            // Grows from 30% to full size over the first quarter of the lifetime, speeding up.
            ObjectAnimator scalex=ObjectAnimator.ofFloat(animImage,"xScale",new float[]{0.3f, 1});
            scalex.setInterpolator(new AccelerateInterpolator());
            scalex.setDuration(duration/4);
            animators.add(scalex);

            ObjectAnimator scaley=ObjectAnimator.ofFloat(animImage,"yScale",new float[]{0.3f, 1});
            scaley.setInterpolator(new AccelerateInterpolator());
            scaley.setDuration(duration/4);
            animators.add(scaley);

            // The stages 300 + (duration − 600) + 300 add up to duration, so the fade-out ends
            // with the sprite. A duration under 600 makes the middle length negative, and
            // setDuration throws IllegalArgumentException.
            ObjectAnimator alpha=ObjectAnimator.ofInt(animImage,"alpha",new int[]{0,255});
            alpha.setInterpolator(new LinearInterpolator());
            alpha.setDuration(300);
            ObjectAnimator alpha2=ObjectAnimator.ofInt(animImage,"alpha",new int[]{255,255});
            alpha2.setInterpolator(new LinearInterpolator());
            alpha2.setDuration(duration-600);
            ObjectAnimator alpha3=ObjectAnimator.ofInt(animImage,"alpha",new int[]{255,0});
            alpha3.setInterpolator(new LinearInterpolator());
            alpha3.setDuration(300);
            animators.add(new LinearPlayAnimator(alpha,alpha2,alpha3));

            animImage.setAnimators(animators);

            animImages.add(animImage);
        }
    }

    private void addAnimImage1(float x,float y,long startTime){
        if(bmps2!=null){
            final AnimImage animImage=new AnimImage(context);
            List<Bitmap> bs=new ArrayList<Bitmap>();
            // The bound 5 matches the five entries in paths2; changing one requires changing the
            // other.
            bs.add(bmps2[random.nextInt(5)]);
            animImage.setImages(bs);

            long et=startTime+duration;
            if(endTime<this.startTime+et){
                endTime=this.startTime+et;
            }

            animImage.setStartTime(startTime);
            animImage.setEndTime(et);
            animImage.setAlpha(255);

            List<ValueAnimator>animators=new ArrayList<>();
            // Small hearts are about 30..39 relative units wide.
            int w=getIValueFromRelative(30)+ getIValueFromRelative(random.nextInt(10));
            int h=Math.round(w/animImage.getWhScale());

            // Scatters each axis by roughly −100..+99 relative units around the centered position.
            animImage.setX(getIValueFromRelative(random.nextInt(200)) - getIValueFromRelative(100) + (x - w / 2));
            animImage.setY(getIValueFromRelative(random.nextInt(200)) - getIValueFromRelative(100) + (y - h / 2));
            animImage.setShowWidth(w);

            // Same fade-in, hold and fade-out envelope as the large hearts, without scaling.
            ObjectAnimator alpha=ObjectAnimator.ofInt(animImage,"alpha",new int[]{0,255});
            alpha.setInterpolator(new LinearInterpolator());
            alpha.setDuration(300);
            ObjectAnimator alpha2=ObjectAnimator.ofInt(animImage,"alpha",new int[]{255,255});
            alpha2.setInterpolator(new LinearInterpolator());
            alpha2.setDuration(duration-600);
            ObjectAnimator alpha3=ObjectAnimator.ofInt(animImage,"alpha",new int[]{255,0});
            alpha3.setInterpolator(new LinearInterpolator());
            alpha3.setDuration(300);
            animators.add(new LinearPlayAnimator(alpha,alpha2,alpha3));

            animImage.setAnimators(animators);

            animImages.add(animImage);
        }
    }

    @Override
    public void onRelease() {
        // Recycles only non-null, unrecycled bitmaps, then nulls every slot so a later constructor
        // whose record call returns true reloads them.
        if(delCreateObjectRecord(MOMHeartAnimPart.class)){
            for (Bitmap b : bmps) {
                if(b!=null&&!b.isRecycled()){
                    b.recycle();
                }
            }
            for(int i=0;i<bmps.length;i++) {
                bmps[i]=null;
            }
            for (Bitmap b : bmps2) {
                if(b!=null&&!b.isRecycled()){
                    b.recycle();
                }
            }
            for(int i=0;i<bmps2.length;i++) {
                bmps2[i]=null;
            }
        }
    }

    /**
     * Hash of a fixed string, so all instances hash equally.
     */
    @Override
    public int hashCode() {
        return "VDLoveAnimPart".hashCode();
    }
}
