package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.utils;

import android.animation.ValueAnimator;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * 封装动画工具类
 *
 * @see PathMeasure
 */
@SuppressWarnings("ALL")
public class AnimationUtils {
	//当前位置
	private static float[] mCurrentPosition = new float[2];
	
	/**
	 * 圆形移动
	 * 顺时针移动
	 *
	 * @param leftX            oval left
	 * @param topY             oval top
	 * @param rightX           oval right
	 * @param bottomY          oval bottom
	 * @param animationPicture 移动图片
	 */
	public static void circleAnimation(float leftX, float topY, float rightX, float
			bottomY, final ImageView animationPicture) {
		Path mPath = new Path();
		mPath.addOval(new RectF(leftX, topY, rightX, bottomY), Path.Direction.CW);// path
		// addOval already yields a closed contour; forceClosed=true keeps the measured length
		// covering the full loop.
		final PathMeasure mPathMeasure = new PathMeasure(mPath, true);
		// Animates the distance along the oval from 0 to its length: one lap every 3000 ms,
		// repeated forever. Nothing here cancels it, so the animator keeps the ImageView
		// referenced.
		ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, mPathMeasure.getLength());
		valueAnimator.setDuration(3000);
		valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// mCurrentPosition is one static array shared by every running animation; each
				// listener reads it right after filling it, on the animator thread.
				float value = (float) animation.getAnimatedValue();
				// 获取当前点坐标封装到mCurrentPosition
				// boolean getPosTan(float distance, float[] pos, float[] tan) ：
				// 传入一个距离distance(0<=distance<=getLength())，然后会计算当前距离的坐标点和切线，
				// pos会自动填充上坐标，这个方法很重要。
				mPathMeasure.getPosTan(value, mCurrentPosition, null);
				// Oval coordinates are used as translation offsets from the view's laid-out
				// position, not as absolute screen positions.
				animationPicture.setTranslationX(mCurrentPosition[0]);
				// Y is negated, so the on-screen path is the oval mirrored about the x axis and
				// the visible direction is the reverse of the path's clockwise order.
				animationPicture.setTranslationY(-mCurrentPosition[1]);
			}
		});
		valueAnimator.start();
	}
}
