/*
 * Drops turkey images down the screen while the user touches it. onTouch throttles calls into
 * addAnimImage. addAnimImage builds an AnimImage with a random bitmap, size and column, gives it
 * two linear animators (a slight shrink and a fall from above the top to below the bottom), and
 * appends it to the base class's animImages list. The flag field walks six columns in a fixed
 * order so successive turkeys spread across the width. The three bitmaps are static and shared,
 * loaded and recycled under the base class's create/delete record gate.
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

public class TurkeyFramePart extends AbsTouchAnimPart {
    private static String[] paths = new String[] {
            "frame/turkey/img_turkey_01.png",
            "frame/turkey/img_turkey_02.png",
            "frame/turkey/img_turkey_03.png"};
    private static Bitmap[] bmps = new Bitmap[paths.length];
    private long lastAddTime;
    /**
     * Next column slot, 0 to 5. Each addAnimImage call advances it, wrapping to 0 after 5.
     */
    private int flag = 0;
    private boolean isFirst = true;

    public TurkeyFramePart(Context context, long startTime) {
        super(context, startTime);
        if (addCreateObjectRecord(TurkeyFramePart.class)) { for(int i = 0; i< paths.length; i++) {
                bmps[i] = BitmapLoader.loadFromAssets(
                context.getResources(), paths[i]);

            }
        }
    }

    @Override
    public void onTouch(float x, float y, long timeStamp) {
        //第一次点屏幕，执行一次
        if(isFirst) {
            // The first touch adds a turkey at once and starts the throttle clock. Because
            // lastAddTime is set here, the check below cannot add a second one on the same touch.
            addAnimImage(0,0,timeStamp-startTime);
            isFirst = false;
            lastAddTime = timeStamp;
        }
        //控制图片添加速度
        if(Math.abs(timeStamp - lastAddTime) > duration/20) {
            // Later touches add a turkey only when more than duration/20 ms has passed since the
            // last one; with duration 4000 that is at most one every 200 ms. abs lets a backward
            // jump in time also trigger an add.
            addAnimImage(0,0,timeStamp-startTime);
            lastAddTime = timeStamp;
        }
    }

    @Override
    public void onRelease() {
        // Pairs with the load gate in the constructor; the shared array is recycled and cleared
        // only when delCreateObjectRecord returns true.
        if (delCreateObjectRecord(TurkeyFramePart.class)) {
            for (Bitmap bmp : bmps) {
                if (null != bmp) {
                    if (!bmp.isRecycled()) {
                        bmp.recycle();
                    }
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
        }
    }

    private void addAnimImage(float x,float y,long timeStamp) {
        if(bmps==null)return;
        AnimImage image = new AnimImage(context);
        List<Bitmap> imgs = new ArrayList<Bitmap>();
        int imgPosition = random.nextInt(bmps.length);
        imgs.add(bmps[imgPosition]);

        image.setImages(imgs);

        //设置动画显示时间
        long startTime = timeStamp + random.nextInt(150);
        // The start is jittered by 0 to 149 ms after the touch. The turkey lives exactly duration
        // ms, which done also equals.
        long endTime = startTime + duration;
        long done = endTime - startTime;
        image.setStartTime(startTime);
        image.setEndTime(endTime);

        int w = (int)canvasWidth;
        // The floor of 20 keeps w/6 at least 3, so nextInt below always gets a positive bound.
        if(w < 20) {
            w = 20;
        }

        int wScale = getIValueFromRelative(20);
        int wx;
        if(imgPosition == 2) {
            // Bitmap 2 is sized from 129 units and the others from 119, each plus a random extra
            // below wScale.
            wx = getIValueFromRelative(129) + random.nextInt(wScale);
        } else {
            wx = getIValueFromRelative(119) + random.nextInt(wScale);
        }
        int wy = Math.round(wx / image.getWhScale());
        //控制位置
        if(flag == 0) {
            // Columns visit the sixths in the order 0, 3, 1, 4, 2, 5, alternating halves. Each x
            // is the sixth's start plus jitter inside it, minus half the image width. With w =
            // 1080, flag 1 gives x from 540 - wx/2 to 719 - wx/2.
            image.setX(random.nextInt(w/6) - wx/2);
            flag = 1;
        } else if(flag == 1) {
            image.setX(random.nextInt(w/6) + w/2 - wx/2);
            flag = 2;
        } else if(flag == 2) {
            image.setX(random.nextInt(w/6) + w/6 - wx/2);
            flag = 3;
        } else if(flag == 3) {
            image.setX(random.nextInt(w/6) + w*2/3 - wx/2);
            flag = 4;
        } else if(flag == 4) {
            image.setX(random.nextInt(w/6) + w/3 - wx/2);
            flag = 5;
        } else if(flag == 5) {
            image.setX(random.nextInt(w/6) + w*5/6 - wx/2);
            flag = 0;
        }

        image.setShowWidth(wx);

        List<ValueAnimator> anims = new ArrayList<ValueAnimator>();
        //设置大小动画
        ObjectAnimator anim = ObjectAnimator.ofFloat(image, "showWidth", wx,wx-getIValueFromRelative(20));
        this.setAnim(anim, done);
        anims.add(anim);
        //设置y坐标动画
        ObjectAnimator animY = ObjectAnimator.ofFloat(image, "y", -getIValueFromRelative(160), canvasHeight + getIValueFromRelative(300));
        setAnim(animY, done);
        anims.add(animY);

        image.setAlpha(255);

        image.setAnimators(anims);
        animImages.add(image);
    }

    /**
     * Linear, one-shot, lasting the given time.
     */
    private void setAnim(ObjectAnimator anim, long time) {
        anim.setDuration(time);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        // All instances share one hash, derived from a fixed string.
        return "turkey".hashCode();
    }
}
