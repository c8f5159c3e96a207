/*
 * Throws bursts of six mouth stickers outward from the touch point. A burst fires on the first
 * touch, then each time more than duration/4 has passed. Each sticker gets a random delay, a
 * random lifetime, a slight tilt and a straight flight in a random direction, fading out on the
 * way. The single bitmap is static and shared, loaded and recycled according to the create/delete
 * record calls.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

public class MouthAnimPart extends AbsTouchAnimPart {

    private static Bitmap bitmap;

    public MouthAnimPart(Context context, long starTime){
        super(context,starTime);
        if(addCreateObjectRecord(MouthAnimPart.class)){
            bitmap=getImageFromAssets("touchanim/mouth/mouth.webp");
        }
    }

    @Override
    protected void onTouch(float x, float y, long time) {
        if(isFirst){
            for(int i=0;i<6;i++) {
                addAnimImage(x,y,time-startTime);
            }
            isFirst=false;
            lastAddTime=time;
        }

        if(Math.abs(time-lastAddTime)>duration/4){
            for(int i=0;i<6;i++) {
                addAnimImage(x,y,time-startTime);
            }
            lastAddTime=time;
        }
    }


    @Override
    public void onRelease() {
        if(delCreateObjectRecord(MouthAnimPart.class)){
            if(bitmap!=null&&!bitmap.isRecycled()){
                bitmap.recycle();
            }
            bitmap=null;
        }
    }

    private void addAnimImage(float x,float y,long startTime){
        if(bitmap!=null){
            final AnimImage animImage=new AnimImage(context);
            List<Bitmap> bs=new ArrayList<Bitmap>();
            bs.add(bitmap);
            animImage.setImages(bs);

            // Staggers each sticker by 0..duration/4−1. Lifetime is duration plus 0..duration−1
            // plus duration/2. Duration 1000 gives a delay of 0..249 and a lifetime of 1500..2499.
            // The bound needs duration of at least 4.
            startTime+=random.nextInt((int)duration/4);
            long et=startTime+duration+random.nextInt((int)duration)+duration/2;
            if(endTime<this.startTime+et){
                endTime=this.startTime+et;
            }
            et=et-startTime;
            // This local shadows the field, so the animators below use the sticker's own lifetime
            // rather than the part's duration.
            long duration=et;

            animImage.setStartTime(startTime);
            animImage.setEndTime(startTime+et);
            // Tilt is −14..15 degrees.
            animImage.setRotate(15-random.nextInt(30));
            animImage.setAlpha(255);
            int w=getIValueFromRelative(100);
            int h=Math.round(w/animImage.getWhScale());
            animImage.setX(x-w/2);
            animImage.setY(y - h / 2);
            animImage.setShowWidth(w);

            List<ValueAnimator>animators=new ArrayList<>();

            // Angle 0..89° and distance 120..219 relative units. The random sign on each axis then
            // places the flight in any of the four quadrants.
            int b=random.nextInt(90);
            int c=getIValueFromRelative(120)+random.nextInt(getIValueFromRelative(100));
            double dx = Math.cos(Math.toRadians(b)) * c;
            double dy = Math.sin(Math.toRadians(b)) * c;
            double dx2 = dx*(random.nextInt(2)==0?-1:1);
            double dy2 = dy*(random.nextInt(2)==0?-1:1);

            // getX reads the position set above, so this must stay after positioning.
            ObjectAnimator moveX=ObjectAnimator.ofFloat(animImage,"x",animImage.getX(), animImage.getX() + Math.round(dx2));
            setAnim(moveX, duration);
            animators.add(moveX);

            ObjectAnimator moveY=ObjectAnimator.ofFloat(animImage,"y",animImage.getY(), animImage.getY() + Math.round(dy2));
            setAnim(moveY, duration);
            animators.add(moveY);

            // Fades from 220 to 0 over the whole lifetime.
            ObjectAnimator alpha2=ObjectAnimator.ofInt(animImage,"alpha",new int[]{220,0});
            setAnim(alpha2, duration);
            animators.add(alpha2);

            animImage.setAnimators(animators);

            animImages.add(animImage);
        }
    }

    private void setAnim(ObjectAnimator animator, long d) {
        animator.setDuration(d);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        return "mouth".hashCode();
    }
}
