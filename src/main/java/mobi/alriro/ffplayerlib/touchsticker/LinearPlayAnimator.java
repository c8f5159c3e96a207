/*
 * Plays several animators back to back as one timeline, advanced only by seeking.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.List;

public class LinearPlayAnimator extends ValueAnimator {
    private List<ValueAnimator> animators=new ArrayList<>();
    public LinearPlayAnimator(ValueAnimator ...valueAnimator){
        for (ValueAnimator a : valueAnimator) {
            animators.add(a);
        }
    }

    @Override
    public void setCurrentPlayTime(long playTime) {
        long time=0;
        for (ValueAnimator animator : animators) {
            if(animator.getDuration()+time>playTime){
                animator.setCurrentPlayTime(playTime-time);
                break;
            }
            time+=animator.getDuration();
        }
    }
}
