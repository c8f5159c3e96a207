/*
 * Draws a GIF frame that crops each decoded frame before stretching it over the whole canvas. The
 * frame index comes from the time elapsed since startTime. The crop is a horizontally centred
 * slice, anchored at the top, sized to frameWidth × frameHeight scaled to the bitmap.
 */
package mobi.alriro.ffplayerlib.frame;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

public class DropGifFramePart extends GifFramePart {


	public DropGifFramePart(Context context) {
		super(context);
	}


	public DropGifFramePart(int pWidth,Context context, String str, long startTime,long endTime,float frameWidth,float frameHeight) {
		super(pWidth,context,str,startTime, endTime,frameWidth,frameHeight);
	}
	@Override
	public void draw(Canvas canvas, long currentTime) {
		if(startTime<=currentTime&&currentTime<=endTime){
			// The index is elapsed time divided by the frame interval, wrapped by gifNumber. For
			// example, 1050 ms at 100 ms per frame gives 10 % gifNumber.
			int thisTime =  (int) ((currentTime-startTime)/Math.round(waitGifFrameTime)) % gifNumber;
			if(frameSequenceHolder!=null){
				// A frame is decoded into frameBmp only when the index changes.
				if(thisTime!=gifCurrentIndex){
					gifCurrentIndex=thisTime;
					frameSequenceHolder.getFrame(frameBmp,gifCurrentIndex);
				}
				if(frameBmp==null||frameBmp.isRecycled()){
					return ;
				}
				// scale maps phoneWidth-based sizes to bitmap pixels. With a 540 px bitmap and
				// phoneWidth 1080, scale is 0.5, so a frameWidth of 900 becomes 450 and left is
				// 45.
				float	scale =(float) frameBmp.getWidth()/phoneWidth;
				float scaleFrameWidth = this.frameWidth*scale;
				float scaleFrameHeight =this.frameHeight*scale;
				int left ,right ;
				if(frameBmp.getWidth()>scaleFrameWidth){
					left = (frameBmp.getWidth()-(int)scaleFrameWidth)/2;
					right = left+(int)scaleFrameWidth;
				}else {
					left = 0;
					right = frameBmp.getWidth();
				}
				int bottom ;
				// The crop height is capped at the bitmap height, starting from row 0.
				if(frameBmp.getHeight()>scaleFrameHeight){
					bottom = (int)scaleFrameHeight;
				}else {
					bottom = frameBmp.getHeight();
				}
				Rect rect = new Rect(left,0,right,bottom);
				RectF rectF = new RectF(0,0,canvas.getWidth(),canvas.getHeight());
				canvas.drawBitmap(frameBmp,rect,rectF,mPaint);
			}

		}
	}

	@Override
	public FramePart copy(long startTime, long endTime) {
		// The copy keeps phoneWidth, the frame size and the path, and takes the new time range.
		return new DropGifFramePart(phoneWidth,context, new String(gifPath), startTime, endTime,frameWidth,frameHeight);
	}

	@Override
	public FramePart copy() {
		return new DropGifFramePart(phoneWidth,context, new String(gifPath), startTime, endTime,frameWidth,frameHeight);
	}

	@Override
	public int hashCode() {
		// Parts built from the same GIF path share a hash.
		return gifPath.hashCode();
	}
}
