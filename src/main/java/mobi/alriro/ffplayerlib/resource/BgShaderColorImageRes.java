/*
 * Paints a horizontal linear-gradient background from up to three optional colors, and saves or
 * restores those colors through a memento. Each of the three drawing methods rebuilds the shared
 * shader from the current colors, sets it on the shared paint and fills one target: a 20x20
 * bitmap, a 150x150 icon bitmap, or the caller's canvas. The setters only store colors, and the
 * next draw call picks them up.
 */
package mobi.alriro.ffplayerlib.resource;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import mobi.alriro.ffplayerlib.mementos.BgShaderColorBackgroundMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

public class BgShaderColorImageRes extends BackgroundRes{
	/**
	 * Shared by all draw methods and overwritten by each one. If start or end color is missing, no
	 * new shader is built and the previous one stays on the paint, which is null if none was ever
	 * built.
	 */
	private Shader mShader;

	/**
	 * Null means unset. Start and end without center give a two-color gradient, and all three give
	 * a three-color gradient.
	 */
	private Integer startColor=null;
	private Integer centerColor=null;
	private Integer endColor=null;

	private Paint paint=new Paint();

	@Override
	public Bitmap getLocalImageBitmap() {

		if(startColor!=null&&centerColor!=null&&endColor!=null) {
			// The gradient runs along x from 0 to 20 at y 15. Null positions space the colors
			// evenly, and REPEAT tiles the pattern beyond x 20.
			mShader = new LinearGradient(0, 15,
					20f, 15,
					new int[]{startColor, centerColor, endColor},
					null,
					Shader.TileMode.REPEAT);
		}else if(startColor!=null&&endColor!=null){
			mShader = new LinearGradient(0, 15,
					20f, 15,
					new int[]{startColor, endColor},
					null,
					Shader.TileMode.REPEAT);
		}
		paint.setShader(mShader);
		Bitmap bmp=Bitmap.createBitmap(20,20, Bitmap.Config.ARGB_8888);
		Canvas canvas=new Canvas(bmp);
		canvas.drawPaint(paint);
		return bmp;
	}

	@Override
	public Bitmap getIconBitmap() {
		if(startColor!=null&&centerColor!=null&&endColor!=null) {
			// The icon gradient spans the full 150-pixel bitmap width, so one period fills the
			// icon exactly.
			mShader = new LinearGradient(0, 100,
					150, 100,
					new int[]{startColor, centerColor, endColor},
					null,
					Shader.TileMode.REPEAT);
		}else if(startColor!=null&&endColor!=null){
			mShader = new LinearGradient(0, 100,
					150, 100,
					new int[]{startColor, endColor},
					null,
					Shader.TileMode.REPEAT);
		}
		paint.setShader(mShader);
		Bitmap bmp=Bitmap.createBitmap(
				150,150, Bitmap.Config.ARGB_8888);
		Canvas canvas=new Canvas(bmp);
		canvas.drawPaint(paint);
		return bmp;
	}

	public void drawInCanvas(Canvas cvs) {
		// The gradient length comes from the larger canvas side. On a 1080x1920 canvas wd is 1920,
		// so one period runs from x 0 to 1920 at y 1440, and the 1080-wide canvas shows only its
		// first part.
		int wd=Math.max(cvs.getWidth(),cvs.getHeight());
		if(startColor!=null&&centerColor!=null&&endColor!=null) {
			mShader = new LinearGradient(0, wd*0.75f,
					wd, wd*0.75f,
					new int[]{startColor, centerColor, endColor},
					null,
					Shader.TileMode.REPEAT);
		}else if(startColor!=null&&endColor!=null){
			mShader = new LinearGradient(0, wd*0.75f,
					wd, wd*0.75f,
					new int[]{startColor, endColor},
					null,
					Shader.TileMode.REPEAT);
		}
		paint.setShader(mShader);

		cvs.drawPaint(paint);
	}

	public void setStartColor(Integer startColor) {
		this.startColor = startColor;
	}

	public void setCenterColor(Integer centerColor) {
		this.centerColor = centerColor;
	}

	public void setEndColor(Integer endColor) {
		this.endColor = endColor;
	}

	@Override
	public long getOriginatorMark() {
		// Returns the fixed value 0 for every instance.
		return 0;
	}

	@Override
	public ObjectMemento createMemento() {
		// Copies the three colors as they are, nulls included, so a restore reproduces the unset
		// state too.
		BgShaderColorBackgroundMemento memento = new BgShaderColorBackgroundMemento();
		memento.setStartColor(this.startColor);
		memento.setCenterColor(this.centerColor);
		memento.setEndColor(this.endColor);
		return memento;
	}

	@Override
	public void restoreFromMemento(ObjectMemento memento) {
		// Any other memento type is ignored and the current colors stay unchanged.
		if (memento instanceof BgShaderColorBackgroundMemento) {
			BgShaderColorBackgroundMemento backgroundMemento = (BgShaderColorBackgroundMemento) memento;
			this.setStartColor(backgroundMemento.getStartColor());
			this.setCenterColor(backgroundMemento.getCenterColor());
			this.setEndColor(backgroundMemento.getEndColor());
		}
	}
}
