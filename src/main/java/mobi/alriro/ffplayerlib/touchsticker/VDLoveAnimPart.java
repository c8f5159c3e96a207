/*
 * Spawns heart-style images along a touch path: each touch event may queue fading AnimImage
 * entries into the inherited animImages list. onTouch decides when to add them and paces two
 * streams by elapsed time. addAnimImage places one of the first four bitmaps, in turn, centred on
 * the touch point. addAnimImage1 places the fifth bitmap at a random size and offset. The five
 * bitmaps sit in static arrays shared by every instance; they are loaded in the constructor and
 * recycled in onRelease, each gated by the inherited create/delete record calls.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class VDLoveAnimPart extends AbsTouchAnimPart {
    /**
     * Static, so every instance reads the same array; bitmaps are loaded only when
     * addCreateObjectRecord returns true, and onRelease recycles them only when
     * delCreateObjectRecord returns true.
     */
    private static String[] paths=new String[5];
    private static Bitmap[] bmps=new Bitmap[paths.length];
    /**
     * Rotation position for addAnimImage, stepping 0→1→2→3→0 to choose bmps[0] to bmps[3]; bmps[4]
     * is used only by addAnimImage1.
     */
    int index;


    public VDLoveAnimPart(Context context, long time) {
        super(context, time);
        for (int i = 0; i <paths.length ; i++) {
            paths[i]="touchanim/vd_love/0"+(i+1)+".webp";
        }

        if(addCreateObjectRecord(VDLoveAnimPart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long time) {
        // The first event adds one centred image and sets both timers to now, so neither interval
        // check below fires on that same call.
        if(isFirst) {
            addAnimImage(x,y,time-startTime);
            isFirst=false;
           lastAddTime=lastAddTime2=time;
        }
        // Two independent clocks: a scattered image after more than duration/6 ms and a centred
        // one after more than duration/10 ms; with duration 1200 that is every 200 ms and every
        // 120 ms of dragging.
        if(Math.abs(time-lastAddTime2)>duration/6) {
            addAnimImage1(x,y,time-startTime);
            lastAddTime2=time;
        }
        if(Math.abs(time-lastAddTime)>duration/10) {
            addAnimImage(x,y,time-startTime);
            lastAddTime=time;
        }
    }



    private void addAnimImage(float x,float y,long time){
        if(bmps==null){
            return;
        }
        AnimImage im=new AnimImage(context);
        List<Bitmap> bil=new ArrayList<>();

        // cycle through the first four images
        if(index ==0) {
            bil.add(bmps[0]);
            index =1;
        }else  if(index ==1) {
            bil.add(bmps[1]);
            index =2;
        }else  if(index ==2) {
            bil.add(bmps[2]);
            index =3;
        }else  if(index ==3) {
            bil.add(bmps[3]);
            index =0;
        }
        im.setImages(bil);

        // time is relative to startTime, so endTime is kept as the latest absolute end of any
        // image added so far.
        long et=time+duration;
        if(endTime<et+startTime){
            endTime=et+startTime;
        }
        im.setStartTime(time);
        im.setEndTime(time+duration);
        im.setAlpha(255);

        int w=getIValueFromRelative(85);
        int h=Math.round(w/im.getWhScale());

        // w/2 is integer division, so the image's top-left is offset to centre it on the touch
        // point.
        im.setX(x-w/2);
        im.setY(y-h/2);
        im.setShowWidth(w);

        List<ValueAnimator> val=new ArrayList<>();
        // Thirteen evenly spaced keyframes over twelve intervals: alpha ramps 0→255 over the first
        // twelfth of duration, holds, then falls to 0 over the last twelfth.
        ObjectAnimator oa = ObjectAnimator.ofInt(im, "alpha", new int[]{0,255,255,255,255,255,255,255,255,255,255,255,0});
        oa.setInterpolator(new LinearInterpolator());
        oa.setDuration(duration);
        val.add(oa);

        im.setAnimators(val);
        animImages.add(im);



    }
    private void addAnimImage1(float x,float y,long time){
        if(bmps==null){
            return;
        }
        AnimImage im=new AnimImage(context);
        List<Bitmap> bil=new ArrayList<>();

            bil.add(bmps[4]);

        im.setImages(bil);

        long et=time+duration;
        if(endTime<et+startTime){
            endTime=et+startTime;
        }
        im.setStartTime(time);
        im.setEndTime(time+duration);
        im.setAlpha(255);

        // Width is 55 relative units plus a random 0 to 28 more, so scattered images vary in size.
        int w=getIValueFromRelative(55)+getIValueFromRelative(random.nextInt(29));
        int h=Math.round(w/im.getWhScale());

        // random offset around the touch point
        float ox=getIValueFromRelative(random.nextInt(100))-getIValueFromRelative(50);
        float oy=(getIValueFromRelative(random.nextInt(100))-getIValueFromRelative(50));
        im.setX(ox+(x-w/2));
        im.setY(y-h/2+oy);
        im.setShowWidth(w);

        List<ValueAnimator> val=new ArrayList<>();
        ObjectAnimator oa = ObjectAnimator.ofInt(im, "alpha", new int[]{0,255,255,255,255,255,255,255,255,255,255,255,0});
        oa.setInterpolator(new LinearInterpolator());
        oa.setDuration(duration);
        val.add(oa);

        im.setAnimators(val);
        animImages.add(im);



    }
    @Override
    public void onRelease() {
        if(delCreateObjectRecord(VDLoveAnimPart.class)) {
            for (Bitmap b : bmps) {
                if (b != null) {
                    if (!b.isRecycled()) {
                        b.recycle();
                    }
                }
            }

            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
        }
    }

    @Override
    public int hashCode() {
        // Every instance returns the same hash code.
        return "VDLoveAnimPart".hashCode();
    }
}
