/*
 * Turns a stored TransitionType into a GPU transition filter, and saves or restores that type, its
 * icon paths and its duration through VideoTransitionMemento. createFilter re-runs the
 * type-to-filter mapping on each call, building a new filter for every type but NONE.
 * restoreFromMemento runs the same mapping at once. Every filter gets a fixed 1300 ms duration,
 * which also becomes durationMs.
 */
package mobi.alriro.ffplayerlib.core;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;
import mobi.alriro.ffplayerlib.mementos.VideoTransitionMemento;
import mobi.alriro.lib.filter.gpu.transitions.GPUImageCrossZoomFilter;
import mobi.alriro.lib.filter.gpu.transitions.GPUImageDirectionalFilter;
import mobi.alriro.lib.filter.gpu.transitions.GPUImageFadeColorFilter;
import mobi.alriro.lib.filter.gpu.transitions.GPUImageFadeFilter;
import mobi.alriro.lib.filter.gpu.transitions.GPUImageMosaicFilter;
import mobi.alriro.lib.filter.gpu.transitions.GPUImageRotateScaleFadeFilter;
import mobi.alriro.lib.filter.gpu.transitions.GPUImageTransitionFilter;
import mobi.alriro.lib.filter.gpu.transitions.GPUImageWipeDownFilter;
import mobi.alriro.lib.filter.gpu.transitions.GPUImageWipeLeftFilter;
import mobi.alriro.lib.filter.gpu.transitions.GPUImageWipeRightFilter;
import mobi.alriro.lib.filter.gpu.transitions.GPUImageWipeUpFilter;

public class TransitionOriginator implements ObjectOriginator {


	/**
	 * WIPE_ values are served by GPUImageDirectionalFilter with a direction vector, and SLIDE_
	 * values by the GPUImageWipe filters.
	 */
	public enum TransitionType {
		NONE,
		WIPE_DOWN, // 向下擦除
		WIPE_LEFT, // 向左擦除
		WIPE_RIGHT, // 向右擦除
		WIPE_UP, // 向上擦除
		SLIDE_DOWN, // 向下推移
		SLIDE_LEFT, // 向左推移
		SLIDE_RIGHT, // 向右推移
		SLIDE_UP, // 向上推移
		GRADIENT_BLACK, // 黑色
		GRADIENT_WHITE, // 白色
		CROSS_ZOOM,//放大过度
		ROTATE_SCALE,
		MOSAIC,
		FADE,//渐隐
		;
	}


	private long durationMs;
	private String iconPath;
	private String selectIconPath;
	private GPUImageTransitionFilter filter;
	private TransitionType transitionType;

	public TransitionOriginator() {
	}

	@Override
	public ObjectMemento createMemento() {
		return saveToMemento();
	}
	/**
	 * NONE, a null type and any type without a case keep the current filter. Only when no filter
	 * exists yet is a GPUImageWipeDownFilter made, so a fresh instance with no restored type wipes
	 * downward.
	 */
	private void applyTransitionType(TransitionType type) {
		if (type != null) {
			switch (type) {
				case WIPE_DOWN:
					// WIPE_DOWN relies on the directional filter's default direction, while the
					// other three wipes set a unit vector along x or y.
					filter = new GPUImageDirectionalFilter();
					break;
				case WIPE_LEFT:
					filter = new GPUImageDirectionalFilter();
					((GPUImageDirectionalFilter) filter).setDirection(new float[] { -1f, 0f });
					break;
				case WIPE_RIGHT:
					filter = new GPUImageDirectionalFilter();
					((GPUImageDirectionalFilter) filter).setDirection(new float[] { 1f, 0f });
					break;
				case WIPE_UP:
					filter = new GPUImageDirectionalFilter();
					((GPUImageDirectionalFilter) filter).setDirection(new float[] { 0f, -1f });
					break;
				case SLIDE_DOWN:
					filter = new GPUImageWipeDownFilter();
					break;
				case SLIDE_LEFT:
					filter = new GPUImageWipeLeftFilter();
					break;
				case SLIDE_RIGHT:
					filter = new GPUImageWipeRightFilter();
					break;
				case SLIDE_UP:
					filter = new GPUImageWipeUpFilter();
					break;
				case MOSAIC:
					filter = new GPUImageMosaicFilter();
					break;
				case CROSS_ZOOM:
					filter = new GPUImageCrossZoomFilter();
					break;
				case ROTATE_SCALE:
					filter = new GPUImageRotateScaleFadeFilter();
					break;
				case GRADIENT_BLACK:
					// Black is the fade color filter's default, and white sets RGB to 1,1,1.
					filter = new GPUImageFadeColorFilter();
					break;
				case GRADIENT_WHITE:
					filter = new GPUImageFadeColorFilter();
					((GPUImageFadeColorFilter) filter).setColor(1, 1, 1);
					break;
				case FADE:
					// FADE continues into default, which only breaks, so it ends with this filter.
					filter = new GPUImageFadeFilter();
				default:
					break;

			}
		}
		if(filter==null){
			filter = new GPUImageWipeDownFilter();
		}
		// This also runs at the end of every restore, so a duration read from a memento is
		// replaced by 1300.
		filter.setDuration(1300);
		durationMs=1300;
		transitionType = type;
	}

	public GPUImageTransitionFilter createFilter() {
		applyTransitionType(transitionType);
		return filter;
	}

	public long getDuration() {
		return durationMs;
	}
	/**
	 * Only the type is saved, not the filter; createFilter or restoreFromMemento rebuild the
	 * filter from the type.
	 */
	public VideoTransitionMemento saveToMemento(){
		VideoTransitionMemento memento=new VideoTransitionMemento();
		memento.setDuration(durationMs);
		memento.setIconPath(iconPath);
		memento.setSelectIconPath(selectIconPath);
		memento.setVideoTransType(transitionType);
		return memento;
	}

	@Override
	public void restoreFromMemento(ObjectMemento memento) {

		if(memento instanceof VideoTransitionMemento){
			VideoTransitionMemento videoTransitionMemento=(VideoTransitionMemento)memento;
			iconPath=videoTransitionMemento.getIconPath();
			selectIconPath=videoTransitionMemento.getSelectIconPath();
			durationMs=videoTransitionMemento.getDuration();
			transitionType=videoTransitionMemento.getVideoTransType();
			applyTransitionType(transitionType);
		}
	}

	@Override
	public long getOriginatorMark() {
		return 0;
	}
}
