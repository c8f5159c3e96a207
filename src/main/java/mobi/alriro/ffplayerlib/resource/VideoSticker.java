/*
 * Places one sticker bitmap on a video for a time window, with a list of keyframe states sorted by
 * startTime, each holding a matrix. For a frame time the nearest keyframes before and after are
 * found and their matrix values are blended linearly, or the earlier keyframe's matrix is used as
 * is when isChangeLocation is set. draw paints the bitmap on the preview with a fade-in/fade-out
 * alpha and, if the border is on, outlines it and places handle icons. drawBorder stores the
 * handle rectangles that contains later hit-tests, so touch results for the handles depend on an
 * earlier draw with the border shown. drawInBitmapCanvas repeats the drawing for export, scaled by
 * the target canvas width over canvasWidth.
 */
package mobi.alriro.ffplayerlib.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import mobi.alriro.ffplayerlib.R;
import mobi.alriro.ffplayerlib.core.TimeRange;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;
import mobi.alriro.ffplayerlib.mementos.VideoStickerMemento;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.sysutillib.ScreenUtils;

/**
 * 用于视频编辑的贴图
 * 
 */
public class VideoSticker implements TimeRange, ObjectOriginator {
	/**
	 * Which part of the sticker the last successful contains call hit: the image body, the
	 * rotate/scale handle or the edit handle.
	 */
	public enum TouchType {
		IMAGE, ROTATE, EDIT
	}
	/** 是否显示删除符号 **/
	protected boolean isShowCancel = false;
	/** 是否显示边框、定位符号 **/
	protected boolean isShowBorder = false;

	/**
	 * Current alpha, 0 to 255, set by fadingAlpha or forced to 255 in draw, and applied to mPaint
	 * before each bitmap draw.
	 */
	protected int mShowAlpha;
	/** 是否显示淡入淡出动画 **/
	protected boolean isShowAlphaAnim = true;
	/**
	 * Anti-aliased paint that carries the fade alpha for the sticker bitmap; the separate paint
	 * field draws the border lines in white with a 2dp stroke.
	 */
	protected Paint mPaint;
	protected long startTime;
	protected long endTime;
	protected int canvasWidth;// 画布宽度
	protected int canvasHeight;// 画布高度
	protected Bitmap stickerBmp;// 贴图
	protected Matrix oriMatrix;
	protected WBRes.LocationType imageType;//贴纸类型；
	protected String srcFilePath;//贴纸文件路径；
	/**
	 * Identity reported through the memento interface, taken from the clock at construction.
	 */
	protected long originatorMark;
	protected Context context;
	protected boolean isShowAnchor = true;
	protected boolean isChangeLocation = false; //是否直接使用前一个位置，不做插值
	/**
	 * Tolerance, in the units of startTime, that getNowStickerLocation allows on each side of a
	 * keyframe.
	 */
	protected int frameOffset = 6;
	/**
	 * Length of each fade; with 600, a frame 300 after startTime gets alpha (300/600)*255 = 127.
	 */
	protected long fadingTime = 600;//渐显渐隐时间
	/**
	 * Kept in ascending startTime order by addStickerLocat and sortStickerLocation; the
	 * previous/next lookups depend on that order.
	 */
	protected List<StickerShowState> locationList;//贴纸位置信息
	protected Paint paint;
	/**
	 * Reused buffer for the four x,y border corners in drawBorder.
	 */
	protected float[] points;
	protected Rect btnCtrlRect;//编辑状态下，旋转/缩放按钮
	protected Rect btnCancelRect;//编辑状态下，删除按钮
	protected Rect btnEditRect;//编辑状态下，编辑按钮
	protected TouchType touchType = TouchType.IMAGE;//动作类型
	/**
	 * btnCtrlRect grown by 4dp on every side, rebuilt on each contains call to make the handle
	 * easier to hit.
	 */
	protected Rect btnCtrlTouchRect;

	/**
	 * Last frame time seen by fadingAlpha, so alpha is recomputed only when the time changes.
	 */
	protected long oldTime;

	public VideoSticker(Context context) {
		this.context = context;
		locationList = new ArrayList<StickerShowState>();
		points = new float[8];
		paint = new Paint();
		paint.setStrokeWidth(ScreenUtils.dpToPx(context, 2f));
		paint.setColor(Color.parseColor("#FFFFFF"));
		btnCtrlRect = new Rect();
		btnCancelRect = new Rect();
		btnEditRect = new Rect();
		btnCtrlTouchRect = new Rect();
		originatorMark = System.currentTimeMillis();
		initPaint();
	}

	private void initPaint() {
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	/**
	 * Drops every keyframe with the same startTime, appends the new one and re-sorts, so
	 * afterwards exactly one state exists for that time.
	 */
	public void addStickerLocat(StickerShowState stickerShowState) {
		// 移除同一时间的位置信息
		for (Iterator<StickerShowState> iterator = locationList.iterator(); iterator.hasNext();) {
			StickerShowState state = iterator.next();
			if (state.startTime == stickerShowState.startTime) {
				iterator.remove();
			}
		}
		locationList.add(stickerShowState);
		Collections.sort(locationList, new Comparator<StickerShowState>() {
			@Override
			public int compare(StickerShowState stickerShowState, StickerShowState stickerShowState2) {
				// Comparing instead of subtracting the two long times keeps large gaps from
				// overflowing an int result.
				return stickerShowState.startTime == stickerShowState2.startTime ? 0 : (stickerShowState.startTime > stickerShowState2.startTime ? 1
						: -1);
			}
		});
	}

	public void setStickerBmp(Bitmap stickerBmp) {
		this.stickerBmp = stickerBmp;
	}

	/**
	 * 删除startTime >= 该time 的帧
	 */
	public void delLaterLocation(long time) {
		for (Iterator<StickerShowState> iterator = locationList.iterator(); iterator.hasNext();) {
			StickerShowState state = iterator.next();
			if (state.startTime >= time) {
				iterator.remove();
			}
		}
	}

	/**
	 * 删除startTime < time的帧
	 */
	public boolean delBeforeLocation(long time) {
		// True only if at least one state was removed.
		boolean isRemove = false;
		for (Iterator<StickerShowState> iterator = locationList.iterator(); iterator.hasNext();) {
			StickerShowState state = iterator.next();
			if (state.startTime < time) {
				iterator.remove();
				isRemove = true;
			}
		}
		return isRemove;
	}

	public void delStickerLocation(StickerShowState stickerShowState) {
		if (locationList == null || stickerShowState == null)
			return;

		locationList.remove(stickerShowState);
	}

	// 第一个位置信息
	public StickerShowState getFirstStickerLocation() {
		StickerShowState firstState = null;
		for (StickerShowState state : locationList) {
			if (state.first) {
				firstState = state;
				break;
			}
		}
		return firstState;
	}

	// 最后一个位置信息
	public StickerShowState getLastStickerLocation() {
		// The list is sorted, so the tail is the state with the latest startTime.
		if (locationList == null || locationList.size() <= 0)
			return null;
		return locationList.get(locationList.size() - 1);
	}

	/**
	 * Recycles the bitmap; after this both draw methods skip drawing and getWidth/getHeight return
	 * 0.
	 */
	public void release() {
		if (stickerBmp != null && !stickerBmp.isRecycled()) {
			stickerBmp.recycle();
		}
		stickerBmp = null;
	}

	/**
	 * 获取此时间所对应的matrix
	 */
	public Matrix getShowMatrix(long time) {
		// 根据时间差值算
		StickerShowState preState = getPreviousStickerLocation(time);   //拿到开始时间前的时候的状态
		// 已到末尾，直接以最后一个为准
		StickerShowState nextState = getNextStickerLocation(time);     //拿到开始时间后的时候的状态
		Matrix afterMatrix = null;
		// With no keyframes the sticker gets an identity matrix.
		if (preState == null) {
			afterMatrix = new Matrix();
		} else {
			// 权重
			float weight = 0;
			// Example: previous keyframe at 1000, next at 2000, time 1500 gives weight 0.5, so
			// each matrix value lands halfway. Before the first keyframe both lookups return that
			// same keyframe, so weight stays 0 and its matrix is used.
			if (nextState != null && nextState.startTime != preState.startTime) {
				weight = ((float) (time - preState.startTime) / (float) (nextState.startTime - preState.startTime));
			}

			// After the last keyframe there is no next state, so the previous matrix is blended
			// with itself.
			StickerShowState curState = nextState == null ? preState : nextState;
			// 根据权重算Matrix
			float[] beforeValues = new float[9];
			float[] afterValues = new float[9];
			float[] values = new float[9];
			preState.matrix.getValues(beforeValues);
			curState.matrix.getValues(afterValues);
			// Values are blended one by one, so translation and scale move linearly and rotation
			// is blended through its cosine and sine entries, not by angle.
			for (int i = 0; i < 9; i++) {
				values[i] = beforeValues[i] + (afterValues[i] - beforeValues[i]) * weight;
			}
			afterMatrix = new Matrix();
			afterMatrix.setValues(values);
		}
		return afterMatrix;
	}

	/**
	 * Alpha rises from 0 at startTime to 255 after fadingTime, stays at 255, then falls to 0 at
	 * endTime. Example: start 0, end 5000, time 4700 gives (300/600)*255 = 127. The fade-in test
	 * runs first, so in a window shorter than twice fadingTime the fade-in branch wins.
	 */
	protected void fadingAlpha(long time) {
		long oldTimeTemp = oldTime;
		oldTime = time;

		if (oldTimeTemp != oldTime) {

			if ((time - startTime) <= fadingTime) {
				mShowAlpha = (int) (((double) (time - startTime) / fadingTime) * 255);
			} else if ((endTime - time) <= fadingTime) {
				mShowAlpha = (int) (((double) (endTime - time) / fadingTime) * 255);
			} else {
				mShowAlpha = 255;
			}
		}
	}

	/**
	 * 在对应时间的位置显示照片，如果有编辑框，也要显示
	 * 
	 * @param time
	 *            当前视频帧时间
	 */
	public void draw(Canvas canvas, long time) {
		// Both ends are inclusive here, while contains(long) leaves endTime out.
		if (startTime > time || time > endTime)
			return;

		if (isShowAlphaAnim) {
			fadingAlpha(time);
		} else {
			mShowAlpha = 255;
		}

		mPaint.setAlpha(mShowAlpha);

		Matrix matrix = null;

		// 不需要时时插补图片
		if (isChangeLocation) {
			StickerShowState preState = getPreviousStickerLocation(time);

			if (preState != null)
				matrix = preState.matrix;
		} else {
			matrix = getShowMatrix(time);
		}

		// Handle rectangles are refreshed only on this path, when a bitmap exists and the border
		// is on.
		if (stickerBmp != null && !stickerBmp.isRecycled() && matrix != null) {
			canvas.drawBitmap(stickerBmp, matrix, mPaint);
			if (isShowBorder) {
				drawBorder(canvas, matrix, stickerBmp.getWidth(), stickerBmp.getHeight());
			}
		}
	}

	// 在保存文件时的绘制
	public void drawInBitmapCanvas(Canvas canvas, long time) {
		if (startTime > time || time > endTime)
			return;

		// Export always applies the fade, whatever isShowAlphaAnim is, and always interpolates,
		// whatever isChangeLocation is.
		fadingAlpha(time);

		mPaint.setAlpha(mShowAlpha);

		Matrix matrix = getShowMatrix(time);

		Bitmap stickerBitmap = stickerBmp;

		if (stickerBitmap != null && !stickerBitmap.isRecycled()) {
			Matrix newMatrix = new Matrix(matrix);
			// 保存文件时,以比例为准
			float factor = 1.0f * canvas.getWidth() / canvasWidth;
			newMatrix.postScale(factor, factor);

			canvas.drawBitmap(stickerBitmap, newMatrix, mPaint);
		}
	}

	/**
	 * Pushes the bitmap corners out by 8dp, maps them to screen space through the matrix and joins
	 * them with four lines.
	 */
	protected void drawBorder(Canvas canvas, Matrix matrix, int width, int height) {
		int offset = ScreenUtils.dpToPx(context, 8);
		// 默认4个点的顺序：左上 右上 右下 左下
		points[0] = -offset;
		points[1] = -offset;
		points[2] = width + offset;
		points[3] = -offset;
		points[4] = width + offset;
		points[5] = height + offset;
		points[6] = -offset;
		points[7] = offset + height;

		matrix.mapPoints(points);

		canvas.drawLine(points[0], points[1], points[2], points[3], paint);
		canvas.drawLine(points[2], points[3], points[4], points[5], paint);
		canvas.drawLine(points[4], points[5], points[6], points[7], paint);
		// The left edge runs from the top-left point to the bottom-left point.
		canvas.drawLine(points[0], points[1], points[6], points[7], paint);

		Drawable panelDel = context.getResources().getDrawable(R.mipmap.img_sticker_move);

		Drawable panelEdit = context.getResources().getDrawable(R.mipmap.img_sticker_pin);

		Drawable panelCancel = context.getResources().getDrawable(R.mipmap.img_sticker_pin_del);
		int panelSize = ScreenUtils.dpToPx(context, 24);
		// Each 24dp handle is centred on a mapped corner: edit at top-left, cancel at top-right,
		// control at bottom-right. The cancel rect is set even when its icon is hidden.
		btnEditRect.set((int) points[0] - panelSize / 2, (int) points[1] - panelSize / 2, (int) points[0] + panelSize / 2, (int) points[1] + panelSize / 2);
		btnCancelRect.set((int) points[2] - panelSize / 2, (int) points[3] - panelSize / 2, (int) points[2] + panelSize / 2, (int) points[3] + panelSize / 2);
		btnCtrlRect.set((int) points[4] - panelSize / 2, (int) points[5] - panelSize / 2, (int) points[4] + panelSize / 2, (int) points[5] + panelSize / 2);
		panelDel.setBounds(btnCtrlRect);
		panelDel.draw(canvas);

		panelEdit.setBounds(btnEditRect);
		panelEdit.draw(canvas);
		if (isShowCancel){
			panelCancel.setBounds(btnCancelRect);
			panelCancel.draw(canvas);
		}
	}

	// 是否该帧时间上有位置信息
	public StickerShowState getNowStickerLocation(int time) {
		StickerShowState nowState = null;
		for (StickerShowState state : locationList) {
			if (time >= state.startTime - frameOffset && state.startTime + frameOffset >= time) {
				nowState = state;
				break;
			}
		}
		return nowState;
	}

	/**
	 * Returns the last keyframe with startTime at or before time. If time comes before all of them
	 * it returns the first one, and null only when the list is empty.
	 */
	public StickerShowState getPreviousStickerLocation(long time) {
		StickerShowState beforeState = null;
		for (StickerShowState state : locationList) {
			if (time < state.startTime) {
				continue;
			}
			beforeState = state;
		}
		if (beforeState == null && locationList.size() > 0) {   //如果找不到前一帧，从第一帧开始；
			beforeState = locationList.get(0);
		}
		return beforeState;
	}

	/**
	 * Returns the first keyframe with startTime strictly after time, or null at or beyond the last
	 * one.
	 */
	public StickerShowState getNextStickerLocation(long time) {
		StickerShowState afterState = null;
		for (StickerShowState state : locationList) {
			if (time < state.startTime) {
				afterState = state;
				break;
			}
		}
		return afterState;
	}

	// 按时间排序
	public void sortStickerLocation() {
		Collections.sort(locationList, new Comparator<StickerShowState>() {
			@Override
			public int compare(StickerShowState stickerShowState, StickerShowState stickerShowState2) {
				return stickerShowState.startTime == stickerShowState2.startTime ? 0 : (stickerShowState.startTime > stickerShowState2.startTime ? 1 : -1);
			}
		});
	}

	/**
	 * Tests the sticker body first, then the enlarged control handle, then the edit handle, and
	 * records touchType for the first hit. The handle rects come from the latest drawBorder call.
	 */
	public boolean contains(float x, float y, long nowTime) {
		Matrix matrix;
		if (isChangeLocation) {
			if (getPreviousStickerLocation(nowTime) == null)
				return false;

			matrix = getPreviousStickerLocation(nowTime).matrix;
		} else {
			matrix = getShowMatrix(nowTime);
		}

		// Unpadded bitmap corners, unlike the 8dp padding of the drawn border.
		float[] pointXY = new float[8];
		int width = getWidth();
		int height = getHeight();
		pointXY[0] = 0;
		pointXY[1] = 0;
		pointXY[2] = width;
		pointXY[3] = 0;
		pointXY[4] = width;
		pointXY[5] = height;
		pointXY[6] = 0;
		pointXY[7] = height;
		
		int offset = ScreenUtils.dpToPx(context, 4);

		btnCtrlTouchRect.set(btnCtrlRect.left - offset, btnCtrlRect.top - offset, btnCtrlRect.right + offset, btnCtrlRect.bottom + offset);

		matrix.mapPoints(pointXY);

		// 左上、右上、右下、左下
		if (pInQuadrangle(new Point((int) pointXY[0], (int) pointXY[1]), new Point((int) pointXY[2], (int) pointXY[3]),
				new Point((int) pointXY[4], (int) pointXY[5]), new Point((int) pointXY[6], (int) pointXY[7]), new Point((int) x, (int) y))) {
			this.touchType = TouchType.IMAGE;
			return true;
		} else if (btnCtrlTouchRect.contains((int) x, (int) y)) {
			this.touchType = TouchType.ROTATE;
			return true;
		} else if (btnEditRect.contains((int) x, (int) y)) {
			Log.i("onTouchEvent", "onTouchEvent: onTouchEvent_5");
			this.touchType = TouchType.EDIT;
			return true;
		}

		return false;
	}

	/**
	 * For a convex quadrangle, the four triangles from p to each edge sum to its area, split along
	 * diagonal a-c, when p is inside or on an edge, and exceed it when p is outside.
	 */
	private boolean pInQuadrangle(Point a, Point b, Point c, Point d, Point p) {
		double SABC, SABP, SBCP, SCDP, SDAP;
		// 分成四个三角形，四个三角形的面积和ABCD面积相等，则P点在四边形内部
		SABP = triangleArea(a, b, p);
		SBCP = triangleArea(b, c, p);
		SCDP = triangleArea(c, d, p);
		SDAP = triangleArea(d, a, p);
		SABC = triangleArea(a, b, c);
		if ((SABP + SBCP + SCDP + SDAP) == (SABC + triangleArea(c, d, a))) {
			return true;
		} else {
			return false;
		}
	}

	private double triangleArea(Point pa, Point pb, Point pc) {
		// Shoelace formula on integer points, so areas are exact halves; example (0,0), (4,0),
		// (0,3) gives 6.
		double S = Math.abs((pb.x * pc.y + pa.x * pb.y + pc.x * pa.y - pb.x * pa.y - pc.x * pb.y - pa.x * pc.y) / 2.0);
		return S;
	}

	/**
	 * 0 without a bitmap, which collapses the body test in contains to a single point.
	 */
	public int getWidth() {
		return stickerBmp != null ? stickerBmp.getWidth() : 0;
	}

	public int getHeight() {
		return stickerBmp != null ? stickerBmp.getHeight() : 0;
	}

	public Matrix getOriMatrix() {
		return oriMatrix;
	}

	public void setOriMatrix(Matrix oriMatrix) {
		this.oriMatrix = oriMatrix;
	}

	public boolean isShowBorder() {
		return isShowBorder;
	}

	public Bitmap getStickerBmp() {
		return stickerBmp;
	}

	public void setShowBorder(boolean bShow) {
		this.isShowBorder = bShow;
	}

	public boolean isShowAlphaAnim() {
		return isShowAlphaAnim;
	}

	public void setShowAlphaAnim(boolean isShowAlphaAnim) {
		this.isShowAlphaAnim = isShowAlphaAnim;
	}

	@Override
	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	@Override
	public long getEndTime() {
		return endTime;

	}

	@Override
	public boolean contains(long time) {
		// Half-open range [startTime, endTime).
		return startTime <= time && time < endTime;
	}

	public long getDuration() {
		return endTime - startTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	/**
	 * Returns the live list; callers that add to it need sortStickerLocation to restore time
	 * order.
	 */
	public List<StickerShowState> getLocationList() {
		return locationList;
	}

	public int getCanvasWidth() {
		return canvasWidth;
	}

	public void setCanvasWidth(int canvasWidth) {
		this.canvasWidth = canvasWidth;
	}

	public int getCanvasHeight() {
		return canvasHeight;
	}

	public void setCanvasHeight(int canvasHeight) {
		this.canvasHeight = canvasHeight;
	}

	public TouchType getTouchType() {
		return touchType;
	}

	/**
	 * 展示删除符号
	 */
	public void setShowCancel(boolean b) {
		isShowCancel = b;
	}

	public boolean isChangeLocation() {
		return isChangeLocation;
	}

	public void setChangeLocation(boolean isChangeLocation) {
		this.isChangeLocation = isChangeLocation;
	}

	@Override
	public VideoStickerMemento createMemento() {
		return null;
	}

	@Override
	public void restoreFromMemento(ObjectMemento memento) {

	}

	@Override
	public long getOriginatorMark() {
		return this.originatorMark;
	}

	public void setImageType(WBRes.LocationType imageType) {
		this.imageType = imageType;
	}

	public void setSrcFilePath(String sticker) {
		this.srcFilePath = sticker;
	}
	public String getSrcFilePath() {
		return srcFilePath;
	}
}
