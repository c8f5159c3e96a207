/*
 * Places a rose sprite at the touch point when a touch starts and another every 100 time units
 * while it is held. Each rose fades in, stays opaque and then fades out. The static bitmap is
 * loaded and recycled through the create and delete record calls. addAnimImage chains two alpha
 * animators with LinearPlayAnimator and registers the sprite, extending endTime to its end.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

public class RoseAnimPart extends AbsTouchAnimPart {

	private static Bitmap bitmap;

	public RoseAnimPart(Context context, long startTime) {
		super(context, startTime);
		if (addCreateObjectRecord(RoseAnimPart.class)) {
			bitmap = getImageFromAssets("touchanim/rose/touch01.webp");
		}
	}

	@Override
	protected void onTouch(float startX, float startY, long currentTime) {
		// 第一次显示
		if (isFirst) {
			addAnimImage(startX, startY, currentTime - startTime);
			isFirst = false;
			lastAddTime = currentTime;
		}

		// The first call sets lastAddTime, so further roses appear only once at least 100 units
		// have passed since the previous one.
		if (Math.abs(currentTime - lastAddTime) >= 100) {
			addAnimImage(startX, startY, currentTime - startTime);

			lastAddTime = currentTime;
		}

	}

	@Override
	public void onRelease() {
		if (delCreateObjectRecord(RoseAnimPart.class)) {
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
			bitmap = null;
		}
	}

	private void addAnimImage(float x, float y, long relativeTime) {
		if (bitmap == null) {
			return;
		}
		AnimImage animImage = new AnimImage(context);
		List<Bitmap> bmplist = new ArrayList<Bitmap>();
		bmplist.add(bitmap);
		animImage.setImages(bmplist);

		long start = relativeTime;
		// The lifetime is a fixed 1.5*duration with no randomness; for example, duration 1000
		// gives aDuration 1500.
		long end = start + duration + duration / 2;

		if (endTime < startTime + end) {
			endTime = startTime + end;
		}
		long aDuration = end - start;
		animImage.setStartTime(start);
		animImage.setEndTime(end);

		int showWidth = getIValueFromRelative(100);
		int showHeight = Math.round(showWidth / animImage.getWhScale());
		animImage.setX(x - showWidth / 2);
		animImage.setY(y - showHeight / 2);
		animImage.setShowWidth(showWidth);

		List<ValueAnimator> anims = new ArrayList<ValueAnimator>();

		// 保持不透明，最后淡出
		ObjectAnimator alphaAnim1 = ObjectAnimator.ofInt(animImage, "alpha", new int[]{
			255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 0});
		// The hold-and-fade stage gets aDuration minus the 600 used by the fade-in, so the two
		// stages together span aDuration. For example, 1500 splits into 600 then 900.
		setAnim(alphaAnim1, aDuration - 600);

		// 淡入后再播放 alphaAnim1
		ObjectAnimator alphaAnim = ObjectAnimator.ofInt(animImage, "alpha", new int[]{0, 255});
		setAnim(alphaAnim, 600);
		// Only the combined animator is registered, so alphaAnim1 never runs on its own.
		anims.add(new LinearPlayAnimator(alphaAnim, alphaAnim1));

		animImage.setAnimators(anims);
		animImages.add(animImage);
	}

	private void setAnim(ObjectAnimator anim, long aDuration) {
		anim.setDuration(aDuration);
		anim.setInterpolator(new DecelerateInterpolator());
		anim.setRepeatCount(0);
	}

	@Override
	public int hashCode() {
		// The hash comes from a constant string, so all instances of this class hash equally.
		return "rose".hashCode();
	}

}
