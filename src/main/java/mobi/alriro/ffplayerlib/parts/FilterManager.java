/*
 * Keeps the rendering filter in step with playback over the project's filter parts. seekTo finds
 * the parts that contain a time and lets them update. When the type, or the spotlight or keyframe
 * part, changes, it picks or builds a filter and reports it to the FilterChangeListener. On every
 * call it also pushes elapsed time, height and scale into the current filter group's members that
 * accept them. addPart builds a part for a type and appends it; insertPart places a part and
 * trims, removes or splits the parts it overlaps. The height and scale setters only store values
 * that the next seekTo uses.
 */
package mobi.alriro.ffplayerlib.parts;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import mobi.alriro.ffplayerlib.core.MultipleFilterPart;
import mobi.alriro.ffplayerlib.core.SpotlightFilterPart;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.effects.BulgeEffectPart;
import mobi.alriro.ffplayerlib.effects.KeyframeEffectPart;
import mobi.alriro.ffplayerlib.effects.SwirlEffectPart;
import mobi.alriro.lib.filter.gpu.GPUFilterFactory;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.gpu.effect.BgVideoScaleChangeListener;
import mobi.alriro.lib.filter.gpu.effect.FilterHeightChangeListener;
import mobi.alriro.lib.filter.gpu.effect.FilterTimeChangeListener;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;

/**
 * 滤镜管理器
 * <p></p>
 * 
 */
public class FilterManager{

	private VideoProject timeline;

	/**
	 * Same list the timeline returns; resetAll walks it.
	 */
	private List<FilterPart> parts;

	/**
	 * The type chosen by the last seekTo; the next call compares against it to detect a change.
	 */
	private GPUFilterType currentType =GPUFilterType.NOFILTER;
	private long currentTime;
	private float xScale = 1, yScale = 1;
	private float height;
	private FilterChangeListener listener;

	private GPUImageFilter currentFilter;

	private FilterPart currentPart;

    private Context context;

	public FilterManager(VideoProject timeline, Context c) {
		this.timeline = timeline;
		parts = timeline.getFilterParts();
        context =c;
	}

	/**
	 * 设置传给滤镜的高度值
	 * 
	 * @param height
	 */
	public void setHeight2(float height) {
		this.height = height;
	}

	/**
	 * 调整到时间为time的位置的滤镜
	 * 
	 * @param time
	 */
	public void seekTo(long time) {
		currentTime = time;

		GPUFilterType oldType = currentType;
		FilterPart newPart = null;
		boolean firstMatch = true;
		boolean filterChanged = false;

		boolean find = false;

		// Every part is scanned, so when several contain the time, the last match sets currentPart
		// and currentType.
		for(int i=0;i<timeline.getFilterPartCount();i++){
			FilterPart p = timeline.getFilterPart(i);
			if (p.contains(currentTime)) {
				// 只在第一次遇到当前part是聚光灯或关键帧part时判断part是否已切换
				if(firstMatch && (currentPart instanceof SpotlightFilterPart || currentPart instanceof KeyframeEffectPart)){
					filterChanged = currentPart != p;
					firstMatch = false;
				}else{
					filterChanged = false;
				}
				currentPart = p;
				newPart = p;

				// Lets the part react to the time, for example by moving a keyframe effect's
				// center.
				p.onTimeChanged(currentTime);
				currentType = p.getFilterType();
				find = true;
			}
		}
		// With no covering part, the type falls back to NOFILTER and currentPart is cleared, so no
		// elapsed time is pushed below.
		if (!find) {
			currentType = GPUFilterType.NOFILTER;
			currentPart = null;
		}

		// 重新设置当前part下时间
		if (currentFilter != null && currentFilter instanceof GPUImageFilterGroup) {
			for (GPUImageFilter filter : ((GPUImageFilterGroup) currentFilter).getFilters()) {
				if (filter instanceof FilterTimeChangeListener && currentPart != null) {
					((FilterTimeChangeListener) filter).setTime(currentTime - currentPart.startTime);
				}
				if (filter instanceof FilterHeightChangeListener) {
					((FilterHeightChangeListener) filter).setHeight(height);
				}
				if (filter instanceof BgVideoScaleChangeListener) {
					((BgVideoScaleChangeListener) filter).onXScale(xScale);
					((BgVideoScaleChangeListener) filter).onYScale(yScale);
				}
			}
		}

		// For spotlight and keyframe parts, the part's own filter is reused so its state carries
		// over; any other type gets a new filter from the factory, including NOFILTER when no part
		// matched.
		if (filterChanged || currentType != oldType) {
			if(newPart instanceof SpotlightFilterPart){
				currentFilter = ((SpotlightFilterPart)newPart).getFilter();
			}else if(newPart instanceof KeyframeEffectPart){
				currentFilter = ((KeyframeEffectPart)newPart).getFilter();
			}
			else{
                currentFilter = GPUFilterFactory.createFilterForType(context, currentType);
            }
			if (listener != null) {
				listener.onChangeFilter(currentFilter);
			}
		}
	}

	/**
	 * 设置X轴缩放系数值
	 * 
	 * @param scale
	 */
	public void setXScale(float scale) {
		xScale = scale;
	}

	/**
	 * 设置Y轴缩放系数值
	 * 
	 * @param scale
	 */
	public void setYScale(float scale) {
		yScale = scale;
	}

	public FilterPart getCurrentPart() {
		return currentPart;
	}
	
	/**
	 * 添加新的滤镜
	 * @param type 滤镜类型
	 * @param startTime 开始时间
	 * @param endTime 结束时间
	 * @return
	 */
	public FilterPart addPart(GPUFilterType type, long startTime, long endTime) {
		// Each branch picks the part class for the type; for MultipleFilterPart it adds an ordered
		// list of item types, each with the number shown passed to addFilterItem.
		FilterPart newPart;

		if(type == GPUFilterType.VIDEO_BIG1){
			newPart = new MultipleFilterPart(type, startTime, endTime);
			((MultipleFilterPart)newPart).addFilterItem(GPUFilterType.VIDEO_BIG1, 120);
			((MultipleFilterPart)newPart).addFilterItem(GPUFilterType.NOFILTER, 50);
			((MultipleFilterPart)newPart).addFilterItem(GPUFilterType.VIDEO_BIG1_1, 120);
			((MultipleFilterPart)newPart).addFilterItem(GPUFilterType.NOFILTER, 400);
		}else if(type == GPUFilterType.VIDEO_BIG2){
			newPart = new MultipleFilterPart(type, startTime, endTime);
			((MultipleFilterPart)newPart).addFilterItem(type, 180);
			((MultipleFilterPart)newPart).addFilterItem(GPUFilterType.NOFILTER, 300);
		}else if(type == GPUFilterType.VIDEO_INVERT){
			newPart = new MultipleFilterPart(type, startTime, endTime);
			((MultipleFilterPart)newPart).addFilterItem(type, 120);
			((MultipleFilterPart)newPart).addFilterItem(GPUFilterType.NOFILTER, 120);
		}else if(type == GPUFilterType.SPOTLIGHT){
            // Spotlight parts also need the timeline and get an interval of 200 through
            // setIntervalTime.
            newPart = new SpotlightFilterPart(type, startTime, endTime, timeline);
            ((SpotlightFilterPart) newPart).setIntervalTime(200);
        }else if(type == GPUFilterType.INVERT_FLASH){
			newPart = new MultipleFilterPart(type, startTime, endTime);
			((MultipleFilterPart)newPart).addFilterItem(type, 120);
			((MultipleFilterPart)newPart).addFilterItem(GPUFilterType.NOFILTER, 100);
		}else if(type == GPUFilterType.LIGHTNING){
			newPart = new MultipleFilterPart(type,startTime,endTime);
			((MultipleFilterPart)newPart).addFilterItem(type, 1000);
			((MultipleFilterPart)newPart).addFilterItem(GPUFilterType.LIGHTNING_2, 30);
			((MultipleFilterPart)newPart).addFilterItem(type, 100);
			((MultipleFilterPart)newPart).addFilterItem(GPUFilterType.LIGHTNING_2, 30);
			((MultipleFilterPart)newPart).addFilterItem(type, 600);
			((MultipleFilterPart)newPart).addFilterItem(GPUFilterType.LIGHTNING_1, 30);
			((MultipleFilterPart)newPart).addFilterItem(GPUFilterType.LIGHTNING_2, 30);
			((MultipleFilterPart)newPart).addFilterItem(GPUFilterType.LIGHTNING_3, 30);
			((MultipleFilterPart)newPart).addFilterItem(GPUFilterType.LIGHTNING_1, 60);
			((MultipleFilterPart)newPart).addFilterItem(type, 700);
			((MultipleFilterPart)newPart).addFilterItem(GPUFilterType.LIGHTNING_3, 30);
			((MultipleFilterPart)newPart).addFilterItem(GPUFilterType.LIGHTNING_2, 30);
			((MultipleFilterPart)newPart).addFilterItem(type, 100);

		}else if (GPUFilterType.VIDEO_BULGE==type){
			// Bulge and swirl become keyframe parts, which create their own filter at
			// construction.
			newPart =new BulgeEffectPart(type,startTime,endTime);
		}else if (GPUFilterType.VIDEO_SWIRL==type){
			newPart = new SwirlEffectPart(type,startTime,endTime);
		}
		else {
			// Any other type becomes a plain part holding just the type and range.
			newPart = new FilterPart(type, startTime, endTime);
		}
		// Appended with no overlap handling; insertPart is the path that resolves overlaps.
		timeline.addFilterPart(newPart);

		return newPart;
	}

	/**
	 * 插入新的part
	 * @param newPart
	 * @return
	 */
	public FilterPart insertPart(FilterPart newPart) {
		if(newPart == null){
            return null;
        }

		// The part is removed first so the loop never compares it with itself and it is not
		// present twice after it is added again.
		timeline.removeFilterPart(newPart);
		
		// Parts to add are collected and added after the loop, so the list being iterated changes
		// only through iterator.remove.
		List<FilterPart> toAdd = new ArrayList<FilterPart>();
		toAdd.add(newPart);
		
		for (Iterator<FilterPart> iterator = timeline.getFilterParts().iterator(); iterator.hasNext(); ) {
			FilterPart p = iterator.next();
			// The original end is saved before p may be cut, because a split tail needs it.
			long endTime = p.getEndTime();
			// When p starts inside newPart, p is dropped if it also ends there; otherwise p now
			// starts just after newPart. For example, newPart 1000-2000 and p 1500-3000 leave p at
			// 2001-3000.
			if (newPart.contains(p.getStartTime())) {
				if (newPart.getEndTime() >= p.getEndTime()) {
					iterator.remove();
				} else {
					p.setStartTime(newPart.getEndTime() + 1);
				}
			} else if (newPart.contains(p.getEndTime())) {
				if (newPart.getStartTime() <= p.getStartTime()) {
					iterator.remove();
				} else {
					p.setEndTime(newPart.getStartTime() - 1);
				}
			} else if (p.contains(newPart.getStartTime()) && p.contains(newPart.getEndTime())) {
				if (Math.abs(newPart.getStartTime() - p.getStartTime()) < 100
						&& Math.abs(newPart.getEndTime() - p.getEndTime()) < 100) {
					iterator.remove();
				} else if (Math.abs(newPart.getStartTime() - p.getStartTime()) < 100) {
					p.setStartTime(newPart.getEndTime() + 1);
				} else if (Math.abs(newPart.getEndTime() - p.getEndTime()) < 100) {
					p.setEndTime(newPart.getStartTime() - 1);
				} else {
					p.setEndTime(newPart.getStartTime() - 1);
					// The tail is a piece of the same kind as the part it is cut from.
					FilterPart extraPart = (FilterPart) p.clone();
					extraPart.setStartTime(newPart.getEndTime() + 1);
					extraPart.setEndTime(endTime);
					toAdd.add(extraPart);
				}
			}
		}
		
		// newPart is added first, then any split tails.
		for (FilterPart p : toAdd) {
			timeline.addFilterPart(p);
		}
		
		return newPart;
	}

	/**
	 * Only spotlight parts are released; other parts are left as they are.
	 */
	public void resetAll() {
		for(FilterPart p : parts){
			if (p instanceof SpotlightFilterPart) {
				((SpotlightFilterPart) p).release();
			}
		}

	}

	public GPUImageFilter getCurrentFilter() {
		return currentFilter;
	}

	public void setFilterChangeListener(FilterChangeListener l) {
		this.listener = l;
	}


	/**
	 * The next seekTo compares against this type, so setting it can cause or suppress a filter
	 * change.
	 */
	public void setCurrentType(GPUFilterType type) {
		this.currentType = type;
	}

	public interface FilterChangeListener {
		public void onChangeFilter(GPUImageFilter newFilter);
	}
}
