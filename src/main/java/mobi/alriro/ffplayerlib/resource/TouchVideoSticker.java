/*
 * Places a sticker along a recorded touch path over video time. Each touch point is stored under
 * its time in a map kept in ascending time order. getShowMatrix blends the scale and rotation
 * matrices of the show states around a time, then moves the sticker centre onto the touch point
 * for that time. The animator only serves as an eased interpolator: seeking it writes
 * changeNextScale, which the matrix methods then read. With isChangeEndTime set, each added point
 * moves the end time to 100 past that point, and the memento methods copy timing, canvas size,
 * show states and path in and out.
 */
package mobi.alriro.ffplayerlib.resource;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.animation.AccelerateInterpolator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.StickerShowStateMemento;
import mobi.alriro.ffplayerlib.mementos.TouchVideoStickerMemento;

/**
 * 视频可触摸的Layer
 */
public class TouchVideoSticker extends VideoSticker {
    /**
     * Not started here; the matrix methods seek it to a play time so its accelerate interpolator
     * writes an eased 0..1 fraction into changeNextScale through setChangeNextScale.
     */
    private ObjectAnimator animator;
    //动画进度改变值
    private float changeNextScale;
    //是否可以修改结束的时间
    private boolean isChangeEndTime;
    /** 触摸的路径 */
    protected final LinkedHashMap<Long, PointF> touchPathMap;

    public TouchVideoSticker(Context context) {
        super(context);
        isShowAnchor = false;
        touchPathMap = new LinkedHashMap<>();
        //插值动画初始化
        animator = ObjectAnimator.ofFloat(this, "changeNextScale", 0.0f, 1.0f);
        animator.setRepeatCount(1);
        animator.setInterpolator(new AccelerateInterpolator());
    }

    /**
     * 将结束时间提前到指定时间点，并删除该时间点以后的位置
     * @param endTime 新的结束点
     */
    public boolean reTouchDataEnd(long endTime) {
        boolean result = false;
        // This only shortens the sticker: an endTime at or after the current one changes nothing
        // and returns false. Otherwise the location data after endTime is trimmed too.
        if(TouchVideoSticker.this.endTime > endTime) {
            setEndTime(endTime);
            delLaterLocation(endTime);
            result = true;
        }
        return result;
    }

    /**
     *  添加一个触摸点
     * @param x
     * @param y
     * @param currentTime
     */
    public void addTouchPoint(float x, float y, long currentTime) {
        synchronized (touchPathMap) {
            // A point earlier than the first stored one starts a new path, so the whole map is
            // dropped.
            if (touchPathMap.size() > 0) {
                List<Map.Entry<Long, PointF>> entrys = new ArrayList<>(touchPathMap.entrySet());
                if (entrys.get(0).getKey() > currentTime) {
                    touchPathMap.clear();
                }
            }
            // Otherwise points at or after currentTime are removed, so re-recording over a span
            // replaces that span. For example, with points {100,200,300}, adding at 200 leaves
            // {100,200}.
            if (touchPathMap.size() > 0) {
                delLaterTouchLocation(currentTime);
            }

            touchPathMap.put(currentTime, new PointF(x, y));
            // LinkedHashMap keeps insertion order, so the entries are sorted by time and
            // reinserted. This matters because delLaterTouchLocation may put back a later entry.
            // For example, with {100,200}, adding at 100 removes both, restores 200, and then puts
            // 100 after it, giving {200,100} until this sort.
            List<Map.Entry<Long, PointF>> entrys = new ArrayList<>(touchPathMap.entrySet());
            Collections.sort(entrys, new Comparator<Map.Entry<Long, PointF>>() {
                @Override
                public int compare(Map.Entry<Long, PointF> lhs, Map.Entry<Long, PointF> rhs) {
                    return (int) (lhs.getKey() - rhs.getKey());
                }
            });

            touchPathMap.clear();
            for (Map.Entry<Long, PointF> item : entrys) {
                touchPathMap.put(item.getKey(), item.getValue());
            }
         }
         // For example, a point at 4000 sets the end time to 4100.
         if (isChangeEndTime) {
             long endTime = currentTime + 100;
             setEndTime(endTime);
         }
    }

    /**
     *  将所有路径点的时间平移
     * @param time
     */
    public void panTouchPointTime(long time) {
        // Each key is shifted by the same amount and order is kept. For example, time -500 moves a
        // point at 1500 to 1000.
        LinkedHashMap<Long, PointF> touchPointTmp = new LinkedHashMap<>();
        Set<Map.Entry<Long, PointF>> sets = touchPathMap.entrySet();
        for (Map.Entry<Long, PointF> item : sets) {
            touchPointTmp.put(item.getKey() + time, item.getValue());
        }
        touchPathMap.clear();
        touchPathMap.putAll(touchPointTmp);
    }

    /**
     * 删除指定时间点以后的路径点
     *
     * @param time
     *            指定时间点
     */
    public void delLaterTouchLocation(long time) {
        // Removes every point whose time is at or after time. If that empties the map, the last
        // entry visited is put back, so a non-empty path never becomes empty. On an empty map,
        // this inserts a point (0,0) at time 0.
        Iterator<Map.Entry<Long, PointF>> it = touchPathMap.entrySet().iterator();
        Long delKey = 0L;
        PointF delValue = new PointF(0, 0);
        while (it.hasNext()) {
            Map.Entry<Long, PointF> item = it.next();
            delKey = item.getKey();
            delValue = item.getValue();
            if (item.getKey() >= time) {
                it.remove();
            }
        }
        if (touchPathMap.size() < 1) {
            touchPathMap.put(delKey, delValue);
        }
    }

    /**
     * 删除指定时间点以前的路径点
     */
    public void delBeforeTouchLocation(long time) {
        // This mirrors delLaterTouchLocation: it removes points at or before time and puts back
        // the last visited entry if none remain.
        Iterator<Map.Entry<Long, PointF>> it = touchPathMap.entrySet().iterator();
        Long delKey = 0L;
        PointF delValue = new PointF(0, 0);
        while (it.hasNext()) {
            Map.Entry<Long, PointF> item = it.next();
            delKey = item.getKey();
            delValue = item.getValue();
            if (item.getKey() <= time) {
                it.remove();
            }
        }
        if (touchPathMap.size() < 1) {
            touchPathMap.put(delKey, delValue);
        }
    }

    /**
     * Each of the nine matrix values moves from the previous show state toward the next one by the
     * eased fraction. For example, with states at 1000 and 2000 and time 1500, the duration is
     * 1000 and the play time 500. The linear 0.5 becomes 0.25 under the accelerate interpolator (t
     * squared). Without a next state, the fraction stays 0 and the start matrix is used as is.
     * Without a start, the identity matrix is returned.
     */
    @Override
    public Matrix getShowMatrix(long time) {
        StickerShowState start = getPreviousStickerLocation(time);
        StickerShowState next = getNextStickerLocation(time);
        Matrix showMatrix;
        if (start == null) {
            showMatrix = new Matrix();
        } else {
            float scale = 0;
            if (next != null) {
                animator.setDuration(next.startTime - start.startTime);
                animator.setCurrentPlayTime(time - start.startTime);
                scale = changeNextScale;
            }
            if (next == null) {
                next = start;
            }
            float[] startMatrix = new float[9];
            float[] nextMatrix = new float[9];
            float[] toMatrix = new float[9];
            start.matrix.getValues(startMatrix);
            next.matrix.getValues(nextMatrix);
            for (int i = 0; i < 9; i++) {
                toMatrix[i] = startMatrix[i] + (nextMatrix[i] - startMatrix[i]) * scale;
            }

            //把贴纸中心移到当前时间的触摸点
            PointF touchPoint = getPointLocation(time);
            showMatrix = new Matrix();
            showMatrix.setValues(toMatrix);
            // Maps the sticker centre through the blended matrix, then translates so that the
            // point lands on the touch point. The path therefore decides position, while the show
            // states only give scale and rotation.
            float[] dst = new float[]{this.getWidth() / 2f, this.getHeight() / 2f};
            showMatrix.mapPoints(dst);
            if (touchPoint != null) {
                showMatrix.postTranslate(touchPoint.x - dst[0], touchPoint.y - dst[1]);
            }
        }

        return showMatrix;
    }

    /**
     * 获取缩放旋转矩阵
     *
     * @param time 时间点
     * @return 矩阵
     */
    public Matrix getScaleAndRotateMat(long time) {
        StickerShowState start = getPreviousStickerLocation(time);
        StickerShowState next = getNextStickerLocation(time);
        Matrix showMatrix;
        if (start == null) {
            showMatrix = new Matrix();
        } else {
            float scale = 0;
            if (next != null) {
                animator.setDuration(next.startTime - start.startTime);
                animator.setCurrentPlayTime(time - start.startTime);
                scale = changeNextScale;
            }

            if (next == null) {
                next = start;
            }

            float[] startMatrix = new float[9];
            float[] nextMatrix = new float[9];
            float[] toMatrix = new float[9];
            start.matrix.getValues(startMatrix);
            next.matrix.getValues(nextMatrix);
            for (int i = 0; i < 9; i++) {
                toMatrix[i] = startMatrix[i] + (nextMatrix[i] - startMatrix[i]) * scale;
            }

            showMatrix = new Matrix();
            showMatrix.setValues(toMatrix);
        }

        return showMatrix;
    }

    /**
     * 获得当前的时间点的触摸点，找不到时返回最后一个触摸点
     * @param time
     * @return
     */
    public PointF getPointLocation(long time) {
        // Walks the points in map order and returns the first one whose time is at or after time.
        // A time between two points gives the later one: with points at 100 and 200, time 150
        // gives the point at 200. Past the last point, or for a time of 0 or less, it returns the
        // last point. It returns null only on an empty map.
        Iterator<Map.Entry<Long, PointF>> it = touchPathMap.entrySet().iterator();
        PointF point = null;
        while (it.hasNext()) {
            Map.Entry<Long, PointF> item = it.next();
            long locationTime = item.getKey();
            if (0 < time && time <= locationTime) {
                return item.getValue() != null ? item.getValue() : point;
            }

            point = item.getValue();
        }
        return point;
    }

    public boolean isChangeEndTime() {
        return isChangeEndTime;
    }

    public void setChangeEndTime(boolean changeEndTime) {
        isChangeEndTime = changeEndTime;
    }

    public float getChangeNextScale() {
        return changeNextScale;
    }

    public void setChangeNextScale(float changeNextScale) {
        this.changeNextScale = changeNextScale;
    }

    /**
     * Touch points are written in map order, so ascending order is carried into the memento.
     */
    @Override
    public TouchVideoStickerMemento createMemento() {
        TouchVideoStickerMemento memento = new TouchVideoStickerMemento();
        memento.setStartTime(startTime);
        memento.setEndTime(endTime);
        memento.setCanvasWidth(canvasWidth);
        memento.setCanvasHeight(canvasHeight);
        memento.setTouchType(touchType);
        memento.setImageType(imageType);
        memento.setSrcFilePath(srcFilePath);
        for (StickerShowState locationShow : locationList) {
            memento.addLocationMemento(locationShow.createMemento());
        }

        if (touchPathMap != null) {
            for (Map.Entry<Long, PointF> item : touchPathMap.entrySet()) {
                memento.addTouchPath(item.getKey(), item.getValue().x, item.getValue().y);
            }
        }
        return memento;
    }

    /**
     * Mementos of other types are ignored. Points are put back in the memento's order, and the map
     * keeps that order.
     */
    @Override
    public void restoreFromMemento(ObjectMemento state) {
        if (state instanceof TouchVideoStickerMemento) {
            TouchVideoStickerMemento stickerMemento = (TouchVideoStickerMemento) state;
            this.startTime = stickerMemento.getStartTime();
            this.endTime = stickerMemento.getEndTime();
            this.canvasWidth = stickerMemento.getCanvasWidth();
            this.canvasHeight = stickerMemento.getCanvasHeight();
            this.touchType = stickerMemento.getTouchType();
            this.imageType = stickerMemento.getImageType();
            this.srcFilePath = stickerMemento.getSrcFilePath();

            List<StickerShowStateMemento> locationShowStateMementos = stickerMemento.getLocationMementos();
            locationList.clear();
            for (StickerShowStateMemento memento : locationShowStateMementos) {
                StickerShowState locationShowState = new StickerShowState();
                locationShowState.restoreFromMemento(memento);
                locationList.add(locationShowState);
            }

            touchPathMap.clear();
            if (stickerMemento.getStickerPoints() != null) {
                for (TouchVideoStickerMemento.StickerPoint point : stickerMemento.getStickerPoints()) {
                    touchPathMap.put(point.time, new PointF(point.x, point.y));
                }
            }
        }
    }
}
