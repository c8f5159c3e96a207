/*
 * Draws the project's time-ranged overlay effects over the video at the current playback time, and
 * builds new overlay effects from a resource path. setVideoProject must be called first, because
 * it supplies both the list that onDraw walks and the project that createFramePart adds to.
 * playTime stores the position and forces a redraw, and onDraw then draws each FramePart whose
 * range contains that position. createFramePart picks the effect class by matching keywords in the
 * resource path, sizes the effect to the view's current width and height, and registers it with
 * the project.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.application.RightVideoApplication;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.resources.GifFrameRes;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.TimeRange;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.frame.BirdFramePart;
import mobi.alriro.ffplayerlib.frame.DropGifFramePart;
import mobi.alriro.ffplayerlib.frame.FramePart;
import mobi.alriro.ffplayerlib.frame.GifFramePart;
import mobi.alriro.ffplayerlib.frame.HatFramePart;
import mobi.alriro.ffplayerlib.frame.LightFramePart;
import mobi.alriro.ffplayerlib.frame.LoveFramePart;
import mobi.alriro.ffplayerlib.frame.MOMFramePart;
import mobi.alriro.ffplayerlib.frame.MonochGifFramePart;
import mobi.alriro.ffplayerlib.frame.RabbitFramePart;
import mobi.alriro.ffplayerlib.frame.RainFramePart;
import mobi.alriro.ffplayerlib.frame.RainbowBIgFramePart;
import mobi.alriro.ffplayerlib.frame.RainbowSmallFramePart;
import mobi.alriro.ffplayerlib.frame.StarFramePart;
import mobi.alriro.ffplayerlib.frame.WaterFramePart;

public class DrawFrameView extends View {
	/**
	 * Empty until setVideoProject runs, so onDraw paints nothing before a project is set.
	 */
	private List<TimeRange> framePartList;
	/**
	 * Playback position set by playTime and compared against each TimeRange's bounds.
	 */
	private long nowTime;
	
	
	private VideoProject videoProject;

	public DrawFrameView(Context context) {
		super(context);
		iniView();
	}

	public DrawFrameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		iniView();
	}

	private void iniView(){
		framePartList = new ArrayList<TimeRange>();
	}

	public void setVideoProject(VideoProject videoProject) {
		this.videoProject = videoProject;
		// Replaces the empty placeholder list; videoProject must not be null here, or this call
		// throws.
		framePartList = videoProject.getOverlayParts();
	}

	protected void onDraw(Canvas canvas) {
		int size = framePartList.size();
		for(int i = 0; i< size; i++){
			TimeRange timeRange = framePartList.get(i);
			// Entries that are not FrameParts are skipped, and a part is drawn only while nowTime
			// lies in its range. With ranges 0–2000 and 1500–3000, a time of 1800 draws both
			// parts.
			if (timeRange instanceof FramePart && timeRange.contains(nowTime) ) {
				((FramePart)timeRange).draw(canvas, nowTime);
			}
		}
	}

	public void playTime(long time){
		nowTime = time;
		// invalidate schedules onDraw, which then reads the new nowTime.
		invalidate();
	}

	public void release(){
	}
	public FramePart createFramePart(GifFrameRes gifRes, long startTime, long endTime){
		FramePart part = null;
		// Checks run top to bottom and the first substring hit wins, so the specific names must
		// stay above the generic ".webp" test. A path ending in "15.webp" gives a LoveFramePart,
		// while one ending in "20.webp" falls through to GifFramePart. Because this is a substring
		// test, "115.webp" also matches here.
		if(gifRes.getFramePath().contains("15.webp")){
			// getWidth and getHeight are zero until the view has been laid out, so parts created
			// before layout are given a zero size.
			part = (new LoveFramePart(RightVideoApplication.PhoneWidth(), getContext(), gifRes.getFramePath(), startTime, endTime, getWidth(),getHeight()));
		}else if(gifRes.getFramePath().contains("11.webp")){
			part = (new MonochGifFramePart(RightVideoApplication.PhoneWidth(), getContext(),gifRes.getFramePath(), startTime, endTime, getWidth(),getHeight()));
		}else if(gifRes.getFramePath().contains("12.webp")||gifRes.getFramePath().contains("13.webp")){
			part = (new DropGifFramePart(RightVideoApplication.PhoneWidth(), getContext(),gifRes.getFramePath(), startTime, endTime, getWidth(),getHeight()));
		}else if(gifRes.getFramePath().contains("rain")){
			part = (new RainFramePart(RightVideoApplication.PhoneWidth(), startTime, endTime, getWidth(),getHeight()));
		}else if(gifRes.getFramePath().contains("star")){
			part = (new StarFramePart(RightVideoApplication.PhoneWidth(), startTime, endTime, getWidth(),getHeight()));
		}else if(gifRes.getFramePath().contains("light")){
			part = (new LightFramePart(RightVideoApplication.PhoneWidth(), startTime, endTime, getWidth(),getHeight()));
		}else if(gifRes.getFramePath().contains("hat")){
			part = (new HatFramePart(RightVideoApplication.PhoneWidth(), startTime, endTime, getWidth(),getHeight()));
		}else if(gifRes.getFramePath().contains("rabbit")){
			part = (new RabbitFramePart(RightVideoApplication.PhoneWidth(), startTime, endTime, getWidth(),getHeight(),gifRes.getFramePath()));
		}else if(gifRes.getFramePath().contains("mom")){
			part = (new MOMFramePart(RightVideoApplication.PhoneWidth(), getContext(), startTime, endTime, getWidth(),getHeight()));
		}
		else if(gifRes.getFramePath().contains(".webp")){
			part = (new GifFramePart(RightVideoApplication.PhoneWidth(), getContext(),gifRes.getFramePath(), startTime, endTime, getWidth(),getHeight()));
		}else if(gifRes.getFramePath().contains("bird")){
			part = new BirdFramePart(RightVideoApplication.PhoneWidth(), startTime, endTime, getWidth(),getHeight());
		}else if(gifRes.getFramePath().contains("bigbow")){
			part = new RainbowBIgFramePart(RightVideoApplication.PhoneWidth(), startTime, endTime, getWidth(),getHeight());
		}else if(gifRes.getFramePath().contains("smallbow")){
			part = new RainbowSmallFramePart(RightVideoApplication.PhoneWidth(), startTime, endTime, getWidth(),getHeight());
		}else if(gifRes.getFramePath().contains("water")){
			part = new WaterFramePart(RightVideoApplication.PhoneWidth(), startTime, endTime, getWidth(),getHeight());
		}
		// When no keyword matches, part is still null here, and that null is both passed to
		// addOverlayPart and returned.
		videoProject.addOverlayPart(part);
		return part;
	}

}
