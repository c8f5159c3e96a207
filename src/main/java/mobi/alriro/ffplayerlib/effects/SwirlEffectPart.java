/*
 * Keyframe effect that moves the center of a swirl GPU filter. bindFilter keeps the first member
 * of the filter group the base class created, but only if it is a GPUImageSwirlFilter. Center and
 * flip updates then go to that member. If the filter has any other shape, swirlFilter stays null
 * and every update is ignored.
 */
package mobi.alriro.ffplayerlib.effects;

import android.graphics.PointF;

import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.gpu.effect.GPUImageSwirlFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;

/**
 * 旋转效果的part
 */
public class SwirlEffectPart extends KeyframeEffectPart {
    GPUImageSwirlFilter swirlFilter;

    /**
     * Built this way, the base class creates no filter and never calls bindFilter, so swirlFilter
     * stays null.
     */
    public SwirlEffectPart(){
        super();
    }
    public SwirlEffectPart(GPUFilterType filterType, long startTime, long endTime) {
        super(filterType, startTime, endTime);
    }

    @Override
    protected void bindFilter(GPUImageFilter filter) {
        if(filter instanceof GPUImageFilterGroup){
            // Only the first member of the group is examined.
            GPUImageFilter f=((GPUImageFilterGroup) filter).getFilters().get(0);
            if(f instanceof GPUImageSwirlFilter){
                swirlFilter = (GPUImageSwirlFilter) f;
            }
        }
    }

    @Override
    protected void applyCenter(long time, float x, float y) {
        if(swirlFilter!=null){
            // The keyframe coordinates are passed on unchanged, in a new PointF on each call.
            swirlFilter.setCenter(new PointF(x,y));
        }
    }

    @Override
    public void setFlip(int flip) {
        if(swirlFilter!=null){
            swirlFilter.setFlip(flip);
        }
    }
}
