/*
 * Filter part whose effect center follows keyframes. addPoint records an (x, y) point at a time in
 * a map kept in ascending time order. On each time change, pointAt picks a point and passes it to
 * the subclass's applyCenter. The constructor creates the GPU filter for the type through
 * GPUFilterFactory with PlayerSettings.context, then lets the subclass bind the member it will
 * drive. All access to the point map is synchronized on the map itself.
 */
package mobi.alriro.ffplayerlib.effects;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mobi.alriro.ffplayerlib.parts.FilterPart;
import mobi.alriro.ffplayerlib.player.PlayerSettings;
import mobi.alriro.lib.filter.gpu.GPUFilterFactory;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * 关键帧的part
 */
public abstract class KeyframeEffectPart extends FilterPart {

    private GPUImageFilter filter;

    /**
     * Insertion-ordered map that addPoint rebuilds after each insert, so iteration runs from the
     * earliest time to the latest.
     */
    protected LinkedHashMap<Long, PointF> pointsByTime;

    public KeyframeEffectPart(){super();}

    public KeyframeEffectPart(GPUFilterType filterType, long startTime, long endTime) {
        super(filterType, startTime, endTime);

        pointsByTime = new LinkedHashMap<Long, PointF>();

        filter = GPUFilterFactory.createFilterForType(PlayerSettings.context, filterType);
        // Runs inside the base constructor, before the subclass constructor body.
        bindFilter(filter);
    }

    protected abstract void bindFilter(GPUImageFilter filter);

    public void addPoint(float x, float y, long time) {
        synchronized (pointsByTime) {
            // If the new time is earlier than the earliest stored one, every point is dropped
            // first; for example, keys 500 and 600 followed by a point at 300 leave only 300.
            if (pointsByTime.size() > 0 && new ArrayList<Map.Entry<Long, PointF>>(
                    pointsByTime.entrySet()).get(0).getKey() > time) {
                pointsByTime.clear();
            }
            // A repeated time replaces the point stored at that key.
            pointsByTime.put(time, new PointF(x, y));
            List<Map.Entry<Long, PointF>> tmp
                    = new ArrayList<Map.Entry<Long, PointF>>(pointsByTime.entrySet());
            Collections.sort(tmp, new Comparator<Map.Entry<Long, PointF>>() {
                @Override
                public int compare(Map.Entry<Long, PointF> lhs, Map.Entry<Long, PointF> rhs) {
                    return (int) (lhs.getKey() - rhs.getKey());
                }
            });
            // LinkedHashMap keeps insertion order, so reinserting the sorted entries is what puts
            // the map in time order.
            pointsByTime.clear();
            for (Map.Entry<Long, PointF> item : tmp) {
                pointsByTime.put(item.getKey(), item.getValue());
            }
        }

        // The end time follows the time just added, not the largest stored time; a point at 2500
        // sets the end to 2600.
        setEndTime(time + 100);
    }

    /**
     * Returns the first point whose time is at or after t. If t is past every key, or t is 0 or
     * less, it returns the last point, and it returns null only when there are no points. Example
     * with keys 100 and 200: t=50 gives 100's point, t=150 gives 200's, and t=250 gives 200's.
     */
    public PointF pointAt(long t) {
        PointF point = null;
        PointF prevPoint = null;
        synchronized (pointsByTime) {
            for (Map.Entry<Long, PointF> item : pointsByTime.entrySet()) {
                if (0 < t && t <= item.getKey()) {
                    point = item.getValue();
                    break;
                } else {
                    prevPoint = item.getValue();
                }
            }
        }
        if (point == null && prevPoint != null) {
            point = prevPoint;
        }

        return point;
    }

    protected abstract void applyCenter(long time, float x, float y);

    @Override
    public void onTimeChanged(long time) {
        // With no keyframes recorded, nothing is applied and the filter keeps its last center.
        PointF point = pointAt(time);
        if (point != null) {
            applyCenter(time, point.x, point.y);
        }
    }

    public GPUImageFilter getFilter() {
        return filter;
    }

    public abstract void setFlip(int flip);
}
