/*
 * Video part whose source is a still image player. It sets frameDuration to 500 and saves through
 * its own memento type. copy builds a new ImageVideoPart over the same source and carries over
 * speed, mirror, flip, rotation, crop, video transforms and frame range. Filters go through
 * filters.copy(), while aloneFilter and animBuilder are shared references. copyAsPart and clone
 * both return copy.
 */
package mobi.alriro.ffplayerlib.parts;

import mobi.alriro.ffplayerlib.core.StillImagePlayer;
import mobi.alriro.ffplayerlib.mementos.ImageVideoPartMemento;
import mobi.alriro.ffplayerlib.mementos.VideoPartMemento;

/**
 * 图片的视频剪辑段
 * <p></p>
 * 
 */
public class ImageVideoPart extends VideoPart {
	

	public ImageVideoPart(StillImagePlayer inset) {
		super(inset);
		// Set after the VideoPart constructor has run, so this value is the one in effect.
		frameDuration = 500;
	}
	
	@Override
	protected VideoPartMemento newMemento() {
		return new ImageVideoPartMemento();
	}
	
	@Override
	public VideoPart copy() {
		VideoPart ret = new ImageVideoPart((StillImagePlayer) source);
		ret.aloneFilter = this.aloneFilter;
		ret.setPlaySpeed(this.playSpeed);
		ret.setMirror(this.mirror);
		ret.setFlip(this.flip);
		ret.setRotate(this.rotate);
		ret.setFilters(this.filters.copy());
		
		ret.setScaleCrop(this.scaleCrop);
		ret.setTranslateXCrop(this.translateXCrop);
		ret.setTranslateYCrop(this.translateYCrop);
		
		ret.setRotateZCrop(this.rotateZCrop);
		ret.setRotateXCrop(this.rotateXCrop);
		ret.setRotateYCrop(this.rotateYCrop);
		
		ret.translateXVideo = this.translateXVideo;
		ret.translateYVideo = this.translateYVideo;
		ret.scaleVideo = this.scaleVideo;
		
		ret.animBuilder = this.animBuilder;

		// The frame range is copied last, after every other setting.
		ret.setFrameRange(startFrame, endFrame);

		return ret;
	}

	@Override
	public TimelinePart copyAsPart() {
		return copy();
	}

	@Override
	public Object clone() {
		return copy();
	}
}
