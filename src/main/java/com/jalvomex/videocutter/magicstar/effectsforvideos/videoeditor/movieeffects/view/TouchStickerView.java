/*
 * Draws time-bounded video stickers over playback and lets the user bring them to front, delete,
 * drag, scale, rotate or record a motion path for them by touch. playTime sets nowTime, and
 * nowTime decides which stickers are drawn and hit-tested. ACTION_DOWN grabs a sticker and sets
 * actionType to LONG_TOUCH. ACTION_MOVE then turns that into RECORD_ING or CHANGE_STICKER_LOCATION
 * and edits the sticker's matrix or appends path points, and ACTION_UP snaps the rotation and
 * calls stopRecord. The touch handlers, playTime and stopRecord share seletVideoSticker,
 * stickerCenter, scaleAndRotateMat and touchPoint, and the listener is told when playback should
 * start or pause.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.resource.StickerShowState;
import mobi.alriro.ffplayerlib.resource.TouchVideoSticker;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.lib.sticker.util.Vector2D;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.alriro.lib.view.RotateGestureDetector;

public class TouchStickerView extends View {
	/**
	 * LONG_TOUCH is set on every ACTION_DOWN while the gesture is still undecided; in RECORD_ING,
	 * moves and playTime ticks append path points at nowTime; in CHANGE_STICKER_LOCATION, moves
	 * edit the matrix or drag.
	 */
	protected enum ActionType{NONE,LONG_TOUCH,RECORD_ING,CHANGE_STICKER_LOCATION}
	private VideoProject videoProject;
	/**
	 * List order is draw order, so later entries are drawn above earlier ones, and hit tests walk
	 * a reversed copy so the top sticker is tested first.
	 */
	private List<VideoSticker> videoStickerList;//所有贴纸
	private long nowTime;//当前播放到时间
	private PointF touchPoint;//按下时的坐标
	private GestureDetector mGesture;
	private TouchVideoSticker seletVideoSticker;//当前选中显示边框的贴纸
	private PointF stickerCenter;
	private long firstTimestamp;//第一次按下的时间
	private long longTouchTime=200;//区分长按与点击
	private Matrix scaleAndRotateMat;//移动比例与旋转矩阵
	private PointF sCenter;
	private float twoTouchLength;
	/**
	 * Set once two fingers move, it keeps single-finger drag points from being written until
	 * ACTION_UP clears it.
	 */
	boolean isTwoTouch;
	private PointF mCenter;//缩放旋转的中点（贴纸中点）
	private RotateGestureDetector mRotateDetector;
	private float mRotationDegrees;
	private float mScaleFactor=1.0f;
	private ActionType actionType=ActionType.NONE;
	/**
	 * Starts at 1 and becomes 1 dip in pixels in iniView; movement past it on either axis counts
	 * as a drag.
	 */
	private float longTouchLocationBorder=1;
	/**
	 * Milliseconds before the project's end at which playTime stops recording, e.g. total 10000
	 * stops after 9900.
	 */
	private long timeBorderOffset=100;
	boolean isLockLocationState;
	boolean isLockTouch=false;
	public TouchStickerView(Context context) {
		super(context);
		iniView();
	}
	
	public TouchStickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		iniView();
	}
	
	private void iniView(){
		videoStickerList=new ArrayList<VideoSticker>();
		touchPoint=new PointF();
		sCenter=new PointF();
		longTouchLocationBorder=ScreenInfoUtil.dip2px(getContext(), longTouchLocationBorder);
		mRotateDetector = new RotateGestureDetector(getContext(),
				new RotateListener());
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		mGesture=new GestureDetector(getContext(),new GestureDetector.SimpleOnGestureListener(){
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}
			@Override
			public boolean onDoubleTap(MotionEvent e) {

				// Tests the reversed copy so the topmost visible sticker under the finger wins;
				// removing and re-adding it moves it to the end of the list, so it is drawn on
				// top.
				List<VideoSticker> tempList=new ArrayList<>(videoStickerList);
				Collections.reverse(tempList);
				VideoSticker selectVideoSticker=null;
				for(VideoSticker videoSticker:tempList){
					if(videoSticker.getStartTime()<=nowTime&& nowTime <=videoSticker.getEndTime()){//该贴纸在播放区间内
						if(videoSticker.contains(e.getX(), e.getY(),nowTime)){
							selectVideoSticker=videoSticker;
							break;
						}
					}
				}
				if(selectVideoSticker!=null){
					videoStickerList.remove(selectVideoSticker);
					videoStickerList.add(selectVideoSticker);
					invalidate();
				}
				return true;
			}
			@Override
			public void onLongPress(MotionEvent e) {
				// With isLockLocationState set, any long press on a grabbed sticker starts
				// recording; otherwise it needs LONG_TOUCH and a press still within longTouchTime
				// of the down.
				if(actionType==ActionType.LONG_TOUCH||isLockLocationState){//在贴纸上面长按
					if((System.currentTimeMillis()-firstTimestamp)<longTouchTime || isLockLocationState){//长按0.2秒进入录制
						if(seletVideoSticker!=null){
							actionType=ActionType.RECORD_ING;
							firstTimestamp=-1;
							seletVideoSticker.setChangeEndTime(true);
							if(listener!=null){
								listener.onPlay();
							}
						}
					}
				}
			}
		});
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When locked, only the default View handling runs; the detectors and sticker state are
		// left untouched.
		if (isLockTouch){
			return super.onTouchEvent(event);
		}
		// Both detectors see each event before the branches below, so mRotationDegrees is already
		// current when the two-finger move uses it.
		mGesture.onTouchEvent(event);
		mRotateDetector.onTouchEvent(event);
		if(event.getAction()==MotionEvent.ACTION_DOWN){
			// Returning false on ACTION_DOWN means the View gets no further events for this
			// gesture.
			if(videoProject==null)return false;
			touchPoint.x=event.getX();
			touchPoint.y=event.getY();
			firstTimestamp=System.currentTimeMillis();
			actionType=ActionType.LONG_TOUCH;
			List<VideoSticker> tempList=new ArrayList<>(videoStickerList);
			Collections.reverse(tempList);
			// The first sticker containing the point stops the search, so a non-touch sticker on
			// top shields those beneath it.
			for(VideoSticker videoSticker:tempList){
				if(videoSticker.getStartTime()<=nowTime&& nowTime <=videoSticker.getEndTime()){//该贴纸在播放区间内
					if(videoSticker.contains(event.getX(), event.getY(),nowTime)){
						if(!(videoSticker instanceof TouchVideoSticker)){
							break;
						}
						seletVideoSticker=(TouchVideoSticker) videoSticker;
						// A sticker already showing its border is grabbed: in EDIT mode the touch
						// deletes it after notifying the listener, otherwise its matrix and center
						// are snapshotted for the move. Returning true keeps the moves coming.
						if(seletVideoSticker.isShowBorder()){
							if(seletVideoSticker.getTouchType()==VideoSticker.TouchType.EDIT){
								if(listener!=null){
									listener.delSticker();
								}
								delVideoSticker(videoSticker);
							}else{
								scaleAndRotateMat=seletVideoSticker.getScaleAndRotateMat(nowTime);
								PointF tempPoint=seletVideoSticker.getPointLocation(nowTime);
								if(tempPoint!=null){
									stickerCenter=new PointF(tempPoint.x,tempPoint.y);
								}else{
									stickerCenter=new PointF(touchPoint.x, touchPoint.y);
								}
							}
							return true;
						}
						// Touching a sticker without a border only reports the selection; the
						// false return below ends this gesture.
						if(listener!=null){
							listener.selectSticker(seletVideoSticker);
							invalidate();
						}
						break;// only the top one is selected
					}
				}
			}
			return false;
		}else{
			if(event.getAction()==MotionEvent.ACTION_MOVE){
				// Moves are ignored until a bordered sticker has been grabbed and stickerCenter
				// has been set.
				if(stickerCenter==null)return false;
				// Deltas are taken against the previous event, because touchPoint is updated at
				// the end of each move; e.g. center (100,100) with a move of (5,-3) becomes
				// (105,97).
				float x=event.getX()-touchPoint.x;
				float y=event.getY()-touchPoint.y;
				float offsetX=Math.abs(x);
				float offsetY=Math.abs(y);
				stickerCenter.x+=x;
				stickerCenter.y+=y;
				if(actionType==ActionType.LONG_TOUCH || isLockLocationState){
					if((System.currentTimeMillis()-firstTimestamp)<longTouchTime || isLockLocationState){//长按0.2秒进入录制
						// Passing the border within the time limit means a move, not a recording;
						// a finger held still past longTouchTime falls through to the else and
						// starts recording.
						if(offsetX>longTouchLocationBorder||offsetY>longTouchLocationBorder){//改变贴纸位置，而不是录制
							actionType=ActionType.CHANGE_STICKER_LOCATION;
							firstTimestamp=-1;
							// The copy becomes both the stored state's matrix and
							// scaleAndRotateMat, so later postScale and postRotate calls edit the
							// stored state directly.
							Matrix tempMat=new Matrix(scaleAndRotateMat);
							long updataTouch=nowTime;//如果是在贴纸最后几毫秒触发移动，直接修改最后一个点
							// Within 120 ms of the sticker's end, the end data is rewritten at
							// nowTime and a new state starts there.
							if(Math.abs((seletVideoSticker.getEndTime()- nowTime))<120){
								if(seletVideoSticker.isChangeEndTime()){
									if(seletVideoSticker.reTouchDataEnd(updataTouch)){
										if(listener!=null){
											listener.updateStickerTime();
										}
									}
								}
								StickerShowState ssl=new StickerShowState();
								ssl.matrix=tempMat;
								ssl.startTime=updataTouch;
								seletVideoSticker.addStickerLocat(ssl);
								scaleAndRotateMat=tempMat;
							}else{
								// Otherwise the path after the start is discarded, one state from
								// the start time replaces it, and the end time is marked as not
								// changeable.
								updataTouch=seletVideoSticker.getStartTime();
								seletVideoSticker.delLaterLocation(updataTouch);
								seletVideoSticker.delLaterTouchLocation(updataTouch);
								StickerShowState ssl=new StickerShowState();
								ssl.matrix=tempMat;
								ssl.startTime=updataTouch;
								seletVideoSticker.addStickerLocat(ssl);
								scaleAndRotateMat=tempMat;
								seletVideoSticker.setChangeEndTime(false);
							}
						}
					}else{
						actionType=ActionType.RECORD_ING;
						firstTimestamp=-1;
						seletVideoSticker.setChangeEndTime(true);
						if(listener!=null){
							listener.onPlay();
						}
					}
				}
				if(seletVideoSticker!=null){
					if(actionType==ActionType.CHANGE_STICKER_LOCATION){
						if(scaleAndRotateMat!=null){
							// The scale is the finger distance divided by the previous move's
							// distance, e.g. 200 to 220 px gives 1.1; the first two-finger move
							// has twoTouchLength 0 and uses 1. The rotate detector's delta is
							// applied negated about the sticker center.
							if(event.getPointerCount()>=2){//双指缩放
								isTwoTouch=true;
								PointF p1 = new PointF( event.getX(0), event.getY(0));
								PointF p2 = new PointF(event.getX(1), event.getY(1));
								mCenter=getSpriteCenter();
								float length = distance(p1, p2);
								if(twoTouchLength != 0){
									float scale=  length/ twoTouchLength;
									mScaleFactor=scale;
								}else{
									mScaleFactor=1;
								}
								scaleAndRotateMat.postScale(mScaleFactor, mScaleFactor, mCenter.x, mCenter.y);
								scaleAndRotateMat.postRotate(-mRotationDegrees, mCenter.x, mCenter.y);
								twoTouchLength=length;
							}else if(seletVideoSticker.getTouchType()==VideoSticker.TouchType.ROTATE){
								mCenter=getSpriteCenter();
								float startDistance=distance(mCenter, touchPoint);
								mScaleFactor=distance(mCenter, new PointF(event.getX(), event.getY()))/startDistance;
								Vector2D centerJ=new Vector2D(mCenter.x,mCenter.y);
								Vector2D argJ0=new Vector2D(touchPoint.x,touchPoint.y);
								argJ0.sub(centerJ);
								Vector2D argJ1=new Vector2D(event.getX(),event.getY());
								argJ1.sub(centerJ);
								float degrees = (float) Math.toDegrees(argJ1.getAngle(argJ0));
								scaleAndRotateMat.postScale(mScaleFactor, mScaleFactor, mCenter.x, mCenter.y);//缩放旋转
								scaleAndRotateMat.postRotate(degrees, mCenter.x, mCenter.y);
							}else{//拖动
								if(!isTwoTouch){
									// A plain drag records the accumulated center as a path point
									// at nowTime.
									seletVideoSticker.addTouchPoint(stickerCenter.x, stickerCenter.y, nowTime);
									
								}
							}
						}
					}else if(actionType==ActionType.RECORD_ING){
						// While recording, playTime also appends points, so a finger held still
						// still lays down a path as time advances.
						seletVideoSticker.addTouchPoint(stickerCenter.x, stickerCenter.y, nowTime);
					}
					touchPoint.x=event.getX();
					touchPoint.y=event.getY();
				}
				invalidate();
				return true;
			}else if(event.getAction()==MotionEvent.ACTION_UP){
				isTwoTouch=false;
				twoTouchLength=0;
				// getMatAngle reads atan2 of MSKEW_X and MSCALE_X, which is minus the rotation. A
				// sticker turned 85 degrees reads -85, matches i=-90, and postRotate(5) brings it
				// to 90.
				if(seletVideoSticker!=null && actionType==ActionType.CHANGE_STICKER_LOCATION && scaleAndRotateMat!=null){//校正图片位置
					mCenter=getSpriteCenter();
					float degrees=getMatAngle(scaleAndRotateMat);
					for(int i=-360;i<=360;i+=90){
						if(Math.abs(i-degrees)<10){
							scaleAndRotateMat.postRotate(degrees-i, mCenter.x, mCenter.y);
						}
					}
				}
				// Every ACTION_UP ends recording or moving and asks the listener to pause.
				stopRecord();
			}
		}
		return false;
	}
	
	/**
	 * The result is rounded to whole degrees in -180..180; a uniform scale does not change it.
	 */
	private float getMatAngle(Matrix matrix){
		float[] values=new float[9];
		matrix.getValues(values);
		double disX=Math.atan2(values[1],values[0])*(180 / Math.PI);
		float angle=(float) Math.round(disX);
		return angle;
	}
	
	private class RotateListener extends
			RotateGestureDetector.SimpleOnRotateGestureListener {
		@Override
		public boolean onRotate(RotateGestureDetector detector) {
			mRotationDegrees = detector.getRotationDegreesDelta();
			return true;
		}
	}
	
	/**
	 * Clearing scaleAndRotateMat stops matrix edits until the next bordered grab; the listener
	 * gets onPause even if nothing was playing.
	 */
	private void stopRecord(){
		if(listener!=null){
			listener.onPause();
		}
		firstTimestamp=-1;
		scaleAndRotateMat=null;
		actionType=ActionType.NONE;
	}
	
	/**
	 * Maps the center of the sticker's width-by-height rect through its display matrix at nowTime;
	 * returns null without a grabbed matrix and sticker.
	 */
	private PointF getSpriteCenter() {
		PointF tempPointF=null;
		if(scaleAndRotateMat!=null && seletVideoSticker!=null){
			float w=seletVideoSticker.getWidth(), h=seletVideoSticker.getHeight();
			RectF r = new RectF(0, 0, w, h);
			Matrix matrix = seletVideoSticker.getShowMatrix(nowTime);
			float[] fs = new float[] { r.centerX(), r.centerY() };
			matrix.mapPoints(fs);
			tempPointF=new PointF(fs[0],fs[1]);
		}
		return tempPointF;
	}
	
	private float distance(PointF p0, PointF p1) {
		return (float) Math.sqrt((p1.x - p0.x) * (p1.x - p0.x) + (p1.y - p0.y)
				* (p1.y - p0.y));
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Only stickers whose interval contains nowTime are drawn, in list order, so later ones
		// cover earlier ones.
		for(VideoSticker videoSticker:videoStickerList){
			if(videoSticker.getStartTime()<=nowTime&& nowTime <=videoSticker.getEndTime()){//该贴纸在播放区间内
				videoSticker.draw(canvas,nowTime);
			}
		}
	}
	
	
	/**
	 * Called on playback ticks; past the end offset it stops recording, otherwise a recording
	 * appends the held center at the new time.
	 */
	public void playTime(long nowTime){
		this.nowTime=nowTime;
		if(videoProject!=null){
			if(nowTime>(videoProject.getTotalDuration()-timeBorderOffset)){
				stopRecord();
			}else{
				if(actionType==ActionType.RECORD_ING){
					if(seletVideoSticker!=null && stickerCenter!=null){
						seletVideoSticker.addTouchPoint(stickerCenter.x, stickerCenter.y, nowTime);
					}
				}
			}
		}
		invalidate();
	}
	
	/**
	 * The new sticker goes last, so it draws on top, and any current selection is dropped.
	 */
	public void addVideoSticker(VideoSticker videoSticker){
		videoStickerList.add(videoSticker);
		seletVideoSticker=null;
		invalidate();
	}
	
	public int getVideoStickerNum(){
		return videoStickerList.size();
	}
	/**
	 * Returns the live list, so outside changes affect drawing and hit tests here.
	 */
	public List<VideoSticker>getVideoStickerList(){
		return videoStickerList;
	}
	
	/**
	 * The sticker is released after removal and the selection is cleared.
	 */
	public void delVideoSticker(VideoSticker videoSticker){
		if(videoSticker!=null){
			videoStickerList.remove(videoSticker);
			videoSticker.release();
			seletVideoSticker=null;
			invalidate();
		}
	}
	
	/**
	 * Adopts the project's own sticker list, so later adds and deletes act on the project.
	 */
	public void setVideoProject(VideoProject videoProject){
		this.videoProject=videoProject;
		videoStickerList=videoProject.getVideoStickers();
	}

	public void setLockTouch(boolean setLockTouch){
		this.isLockTouch=setLockTouch;
	}

	private TouchStickerListener listener;
	/**
	 * onPlay fires when recording starts, onPause on each stopRecord, selectSticker on a first
	 * tap, updateStickerTime after end data is rewritten, and delSticker before a delete.
	 */
	public interface TouchStickerListener{
		void onPlay();
		void onPause();
		void selectSticker(VideoSticker videoSticker);
		void updateStickerTime();
		void delSticker();
	}

	public void setListener(TouchStickerListener listener) {
		this.listener = listener;
	}

	/**
	 * When set, the long-press and move checks skip the elapsed-time and LONG_TOUCH conditions.
	 */
	public void setLockLocationState(boolean lockLocationState) {
		isLockLocationState = lockLocationState;
	}
}
