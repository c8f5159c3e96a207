/*
 * Stacks rows of a single dog image up the frame as playback time passes. layerTime holds six
 * cumulative time thresholds in ms. onTouch maps the elapsed time to a layer and, when that layer
 * differs from the last one, adds eight images spread across that row. Each image rises into
 * place, then bobs up and down without end and fades in over 400 ms. Its end time is
 * Long.MAX_VALUE, so it stays until the part is released. New images go to the front of
 * animImages.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class TksDogFramePart extends AbsTouchAnimPart {

    private static String[] paths  = {"frame/tks_dog/01.webp"};

    private static Bitmap[] bmps = new Bitmap[paths.length];

    public TksDogFramePart(Context context, long duration) {
        super(context, duration);

        if (addCreateObjectRecord(TksDogFramePart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }

        }
    }
    private int[] layerTime = {600,1100,1500,1900,2300,2500};
    /**
     * Starts at -1 so that the first touch, in layer 0, already counts as a new layer.
     */
    private int layerIndex = -1;
    @Override
    protected void onTouch(float x, float y, long touchTime) {
        // 进入新的时间层时添加一整行
        long elapsed = touchTime - startTime;
        int layer = 0;
        // Counts the thresholds already passed: 1200 ms elapsed passes 600 and 1100 but not 1500,
        // giving layer 2. Past 2500 ms, layer becomes 6 and nothing more is added.
        while (layer < layerTime.length && elapsed > layerTime[layer]) {
            layer++;
        }
        // A row is added only when the layer changes, so steady forward playback adds each row
        // once. A seek back into an earlier layer adds that row again.
        if (layer < layerTime.length && layerIndex != layer) {
            layerIndex = layer;
            // Eight columns are spaced 1080/7 apart. Column 0 is centred on the right edge and
            // column 7 on the left edge of the 1080 reference, so both end columns hang half off
            // the canvas.
            for (int i = 0; i < 8; i++) {
                addAnimImage(0,0,touchTime - startTime, i);
            }
        }
    }
    private void addAnimImage(int xc,int yy,long touchTime,int column){

        if (bmps == null ) {
            return;
        }

        AnimImage ai = new AnimImage(context);
        List<Bitmap> ims = new ArrayList<>();

        if(bmps[0]!=null && !bmps[0].isRecycled()){
            ims.add(bmps[0]);
        }else{
            return;
        }

        ai.setImages(ims);
        // A random 0–199 ms delay staggers the images in a row.
        ai.setStartTime(touchTime  + random.nextInt(200));
        ai.setEndTime(Long.MAX_VALUE);
        int width = getIValueFromRelative(230);
        float firstx = 1080 - (1080 / 7f) * column - width/2 ;
        float basex = random.nextInt(20) + 20;

        // Layer 0 sits at 1080 - width, and each later layer sits 180 units higher (1080/6).
        float firstY = 1080 - (1080f / layerTime.length)*layerIndex -width;

        float basehfloat = getFValueFromRelative(firstx);
        float baseintfloat = getFValueFromRelative(basex);
        float baseY = getFValueFromRelative(firstY);

        ai.setShowWidth(width);
        ai.setX(basehfloat);
        ai.setY(baseY - width);

        List<ValueAnimator> animators = new ArrayList<>();

        // Rises from one width below its resting y up to that resting y.
        ObjectAnimator objectAnimatory = ObjectAnimator.ofFloat(ai, "y",
                baseY + width ,
                baseY);

        // The rise lasts the gap between this threshold and the one before it: 600 ms for layer 0
        // and 400 ms for layer 2 (1500 - 1100).
        long time = layerTime[layerIndex];
        if(layerIndex>0){
            time = time -layerTime[layerIndex-1];
        }
        objectAnimatory.setDuration(time);
        objectAnimatory.setInterpolator(new DecelerateInterpolator());
        objectAnimatory.setRepeatCount(0);
        animators.add(objectAnimatory);

        // Starts only when the rise ends. It then moves down by a random 20–39 reference units and
        // back every 400 ms, repeating forever.
        ObjectAnimator objectAnimatory1 = ObjectAnimator.ofFloat(ai, "y",baseY, baseY + baseintfloat,baseY);
        objectAnimatory1.setStartDelay(time);
        objectAnimatory1.setDuration(400);
        objectAnimatory1.setInterpolator(new LinearInterpolator());
        objectAnimatory1.setRepeatCount(ValueAnimator.INFINITE);
        objectAnimatory1.setRepeatMode(ObjectAnimator.REVERSE);
        animators.add(objectAnimatory1);

        ObjectAnimator objectAnimator0 = ObjectAnimator.ofInt(ai, "alpha", 0,255);
        setAnim(objectAnimator0,400);
        animators.add(objectAnimator0);

        // Starts invisible so the 0-to-255 alpha animator makes the fade-in visible.
        ai.setAlpha(0);

        ai.setAnimators(animators);

        // 新图片放在最前面
        List<AnimImage>  aiList= new ArrayList<>(animImages);
        animImages.clear();
        animImages.add(ai);
        animImages.addAll(aiList);
    }

    private void setAnim(ObjectAnimator objectAnimator,long duration){
        objectAnimator.setDuration(duration);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setRepeatCount(0);
    }

    public float getFWidthFromRelative(float w)// 基于预览窗口的比例值
    {
        return w / 1080 * canvasWidth;
    }

    public float getFHeightFromRelative(float h)// 基于预览窗口的比例值
    {
        return h / 1080 * canvasHeight;
    }

    public int getIWidthFromRelative(float w)// 基于顶层画布的比例值 获取宽度值
    {
        return Math.round(w / 1080 * canvasWidth);
    }

    public float getIHeightFromRelative(float h)// 基于顶层画布的比例值 获取高度值
    {
        return h / 1080 * canvasHeight;
    }

    @Override
    public void onRelease() {


        // Recycles the shared bitmap, then nulls the slot so the next instance reloads the asset.
        if (delCreateObjectRecord(TksDogFramePart.class)) {
            for (Bitmap bp:bmps) {
                if(bp!=null && !bp.isRecycled()){
                    bp.recycle();
                }
            }

            for (int i = 0; i <bmps.length ; i++) {
                bmps[i] = null;
            }

        }
    }

    @Override
    public int hashCode() {
        return "TksDogFramePart".hashCode();
    }

}
