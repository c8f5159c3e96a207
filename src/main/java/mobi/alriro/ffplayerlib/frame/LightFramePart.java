/*
 * Draws a light-leak frame overlay that cycles through the bitmaps under the assets folder
 * frame/light. It changes bitmap every 300 ms in a loop of four slots, while the time lies within
 * startTime and endTime. The bitmap list is static and reference-counted by createSum: the first
 * constructor loads it, and the release that brings the count back to zero recycles it. The copy
 * methods build new instances, so each copy adds to the count and must be released too.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.player.PlayerSettings;

/**
 * Description :漏光
 */
public class LightFramePart extends FramePart {

	private static List<Bitmap> bitmapList = new ArrayList<>();
	private static int createSum = 0;

	public LightFramePart() {
		this(0, 0, 0, 0, 0);
	}

	public LightFramePart(int phoneWidth, long startTime, long endTime, float w, float h) {
		super(phoneWidth, startTime, endTime, w, h);
		// Only the first live instance loads the list. PlayerSettings.context must already be set
		// at that point.
		if (createSum == 0) loadBitmapList();
		createSum++;
	}

	@Override
	public void draw(Canvas canvas, long timeMillis) {
		if (bitmapList != null && (startTime <= timeMillis && timeMillis <= endTime)) {
			// For example, 1000 ms after startTime, index is 3, which selects slot 3. If the
			// folder holds fewer than four images, slots past its size keep the previous frameBmp.
			long index = (timeMillis - startTime) / 300;
			if ((int) index % 4 < bitmapList.size()) {
				frameBmp = bitmapList.get((int) index % 4);
			}
			if (frameBmp != null && !frameBmp.isRecycled()) {

				// The crop is centered horizontally and anchored at the top. For a bitmap 1080
				// wide, a phoneWidth of 540 and a frameWidth of 400, the scale is 2 and the cut is
				// 800, so left is 140 and right is 940.
				float scale = (float) frameBmp.getWidth() / phoneWidth;
				float cutWidth = frameWidth * scale;
				float cutHeight = frameHeight * scale;

				int left = 0;
				int right = 0;
				int top = 0;
				int bottom = 0;
				if (frameBmp.getWidth() > cutWidth) {
					left = (frameBmp.getWidth() - (int) cutWidth) / 2;
					right = left + (int) cutWidth;
				} else {
					right = frameBmp.getWidth();
				}
				if (frameBmp.getHeight() > cutHeight) {
					bottom = (int) cutHeight;
				} else {
					bottom = frameBmp.getHeight();
				}

				Rect src = new Rect(left, top, right, bottom);
				// The cropped region is stretched over the whole canvas.
				RectF des = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
				canvas.drawBitmap(frameBmp, src, des, mPaint);
			}
		}
	}

	private void loadBitmapList() {
		bitmapList = new ArrayList<>();
		String s[] = null;
		try {
			// Assets are added in the order list returns them. On an IOException, the list keeps
			// whatever had loaded before the failure.
			s = PlayerSettings.context.getAssets().list("frame/light");
			for (String value : s) {
				bitmapList.add(getImageFromAssets("frame/light/" + value));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void release() {
		super.release();
		// Every constructor call, including those made by copy, increments createSum, so every
		// instance must be released for the bitmaps to be freed.
		createSum--;
		if (createSum == 0) {
			if (bitmapList != null) {
				for (Bitmap bmp : bitmapList) {
					if (bmp != null && !bmp.isRecycled()) {
						bmp.recycle();
					}
				}
				bitmapList.clear();
			}
		}
	}

	@Override
	public FramePart copy(long startTime1, long endTime1) {
		return new LightFramePart(phoneWidth, startTime1, endTime1, frameWidth, frameHeight);
	}

	@Override
	public FramePart copy() {
		return new LightFramePart(phoneWidth, startTime, endTime, frameWidth, frameHeight);
	}

	@Override
	public int hashCode() {
		return "light".hashCode();
	}
}
