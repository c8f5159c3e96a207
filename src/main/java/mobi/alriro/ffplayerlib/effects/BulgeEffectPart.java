/*
 * Keyframe effect that moves the center of a swirl-bulge GPU filter. The base class creates the
 * filter and passes it to bindFilter. If that filter is a group whose first member is a
 * GPUImageSwirlBulgeFilter, that member is kept and later center and flip updates go to it.
 * Otherwise bulgeFilter stays null and those updates are ignored.
 */
package mobi.alriro.ffplayerlib.effects;

import android.graphics.PointF;

import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.gpu.effect.GPUImageSwirlBulgeFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;

/**
 * 变焦效果的part
 */
public class BulgeEffectPart extends KeyframeEffectPart {

    GPUImageSwirlBulgeFilter bulgeFilter;

    /**
     * Built this way, the base class never creates a filter or calls bindFilter, so bulgeFilter
     * stays null.
     */
    public BulgeEffectPart(){
        super();
    }
    public BulgeEffectPart(GPUFilterType filterType, long startTime, long endTime) {
        super(filterType, startTime, endTime);
    }

    @Override
    protected void bindFilter(GPUImageFilter filter){
        if(filter instanceof GPUImageFilterGroup){
            // Only the first member of the group is examined.
            GPUImageFilter f=((GPUImageFilterGroup) filter).getFilters().get(0);
            if(f instanceof GPUImageSwirlBulgeFilter){
                bulgeFilter = (GPUImageSwirlBulgeFilter) f;
            }
        }
    }

    @Override
    protected void applyCenter(long time, float x, float y) {
        if(bulgeFilter!=null){
            // The keyframe coordinates are passed on unchanged, in a new PointF on each call.
            bulgeFilter.setCenter(new PointF(x,y));
        }
    }

    @Override
    public void setFlip(int flip) {
        if(bulgeFilter!=null){
            bulgeFilter.setFlip(flip);
        }
    }

}
