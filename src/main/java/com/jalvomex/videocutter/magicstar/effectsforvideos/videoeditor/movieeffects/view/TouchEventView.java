/*
 * Reports touch gestures to a TouchListener as down, move and up calls, but only while touch is
 * enabled and a listener is set. In every other case, events go to the default View handling.
 * Touch starts disabled.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class TouchEventView extends View {
	private boolean isTouchEnabled = false;
	private TouchListener touchListener;
	public TouchEventView(Context context) {
		super(context);
	}

	public TouchEventView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event){
		if(isTouchEnabled){
			if(touchListener !=null){
				// Returning true for ACTION_DOWN makes this view receive the later MOVE and UP
				// events of the same gesture.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					touchListener.onDown();
					return true;
				}
				else if(event.getAction() == MotionEvent.ACTION_MOVE){
					touchListener.onMove(event.getX(),event.getY());
					return true;
				}
				else if(event.getAction() == MotionEvent.ACTION_UP){
					touchListener.onUp();
					return false;
				}
				// Other actions, such as ACTION_CANCEL or multi-touch pointer events whose
				// getAction value carries a pointer index, call no listener method and are not
				// consumed.
				return false;
			}

		}
		return super.onTouchEvent(event);
	}

	public void setTouchListener(TouchListener touchListener){
		this.touchListener=touchListener;
	}
	public void setTouchEnabled(boolean touchEnabled) {
		isTouchEnabled = touchEnabled;
	}

	public boolean isTouchEnabled() {
		return isTouchEnabled;
	}

	public interface TouchListener{
		void onDown();
		void onMove(float x,float y);
		void onUp();
	}
}
