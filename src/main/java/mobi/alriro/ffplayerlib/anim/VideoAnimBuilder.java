/*
 * Base for the crop animations applied to a video part: a subclass's apply builds ObjectAnimators
 * that drive the part's crop scale or offsets and collects them in the shared animators list, and
 * seek then positions every collected animator at a given time. Static helpers map between the
 * enum type and the concrete builder class in both directions, and setupAnimator gives each
 * animator the same linear, endlessly repeating timing.
 */
package mobi.alriro.ffplayerlib.anim;

import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.mementos.VideoAnimBuilderType;
import mobi.alriro.ffplayerlib.parts.VideoPart;

public abstract class VideoAnimBuilder {
    public abstract void apply(VideoPart video);

    /**
     * Filled by apply, and nothing here clears it, so each call appends; applying twice leaves two
     * sets of animators driving the same properties.
     */
    protected List<ValueAnimator> animators = new ArrayList<ValueAnimator>();

    /**
     * Sets each animator to textTime minus its start delay, and leaves untouched any animator
     * whose delay has not yet passed. Because setupAnimator makes them repeat forever in RESTART
     * mode, a time past the duration falls into a later cycle. An exception from any animator is
     * printed and ends the loop, so the animators after it keep their previous position.
     */
    public synchronized void seek(long textTime) {
        if (animators == null) return;
        try {
            for (ValueAnimator scaleAnim : animators) {
                if (textTime >= scaleAnim.getStartDelay())
                    scaleAnim.setCurrentPlayTime(textTime - scaleAnim.getStartDelay());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for NONE or any type without a case, so callers must check the result.
     */
    public static VideoAnimBuilder create(VideoAnimBuilderType videoAnimType) {
        switch (videoAnimType) {
            case LEFT:
                return new LeftAnimBuilder();
            case RIGHT:
                return new RightAnimBuilder();
            case LEFT_TOP:
                return new LeftTopAnimBuilder();
            case RIGHT_BOTTOM:
                return new RightBottomAnimBuilder();
            case ZOOM_BIG:
                return new ZoomBigAnimBuilder();
            case ZOOM_MIN:
                return new ZoomMinAnimBuilder();
            default:
                return null;
        }
    }

    /**
     * Inverse of create. It matches the exact class only, so a subclass of any listed builder maps
     * to NONE.
     */
    public static VideoAnimBuilderType typeOf(Class<? extends VideoAnimBuilder> animType) {
        VideoAnimBuilderType type = VideoAnimBuilderType.NONE;
        if (animType == LeftAnimBuilder.class) {
            type = VideoAnimBuilderType.LEFT;
        } else if (animType == RightAnimBuilder.class) {
            type = VideoAnimBuilderType.RIGHT;
        } else if (animType == LeftTopAnimBuilder.class) {
            type = VideoAnimBuilderType.LEFT_TOP;
        } else if (animType == RightBottomAnimBuilder.class) {
            type = VideoAnimBuilderType.RIGHT_BOTTOM;
        } else if (animType == ZoomBigAnimBuilder.class) {
            type = VideoAnimBuilderType.ZOOM_BIG;
        } else if (animType == ZoomMinAnimBuilder.class) {
            type = VideoAnimBuilderType.ZOOM_MIN;
        }
        return type;
    }

    protected void setupAnimator(ValueAnimator animator, VideoPart obj) {
        // The animation runs 100 ms longer than the part, e.g. 4000 ms becomes 4100 ms. If that
        // sum is not positive, the animator keeps the library defaults.
        double duration=obj.getDuration()+100d;
        if(duration>0){
            animator.setDuration((long) duration);
            animator.setInterpolator(new LinearInterpolator());
            animator.setRepeatMode(ValueAnimator.RESTART);
            animator.setRepeatCount(ValueAnimator.INFINITE);
        }

    }
}
