/*
 * An image view that can clip its drawing to a rounded rectangle covering its full size, with the
 * corner radius set from outside. With clipping off, it draws normally. With clipping on, draw
 * saves the canvas, clips to the path and draws inside it, then restores the canvas. Any error
 * thrown while drawing is printed instead of being passed on.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class CircleImageView extends AppCompatImageView{

    /**
     * The corner radius, used for both x and y. It defaults to 0, which gives square corners.
     */
    private float mRadius ;
    private Path mRevealPath;
    private boolean mClipOutlines;

    public CircleImageView (Context context) {
        this(context , null , 0) ;
    }

    public CircleImageView (Context context , AttributeSet attrs) {
        this(context , attrs , 0) ;
    }

    public CircleImageView(Context context, AttributeSet attrs , int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init() ;
    }

    private void init() {
        mRevealPath = new Path();
        mClipOutlines = false ;
        // Clears the will-not-draw flag so that draw runs for this view.
        setWillNotDraw(false) ;
    }

    /**
     * Neither setter invalidates the view, so a change shows only at the next redraw.
     */
    public void setClipOutLines(boolean clipOutLines) {
        mClipOutlines = clipOutLines ;
    }

    public void setClipRadius(float clipRadius) {
        mRadius = clipRadius ;
    }


    @Override
    public void draw(Canvas canvas) {

        if(!mClipOutlines) {
            try {
                super.draw(canvas);
            }catch (Throwable e){
                e.printStackTrace();
            }
        }else{
            // The save count is kept so that restoreToCount can remove the clip after drawing.
            // Without it, the clip would stay on the canvas for any drawing that follows.
            final int saveCount = canvas.save();
            mRevealPath.reset();
            int width = getWidth() ;
            int height = getHeight() ;

            // For example, a 100x100 view with a radius of 50 makes the path a full circle. A
            // radius of 0 leaves the rectangle's corners square.
            final RectF rect = new RectF(
                    0 ,
                    0 ,
                    width ,
                    height
            );

            mRevealPath.addRoundRect(rect ,mRadius ,mRadius ,Path.Direction.CW) ;
                    // If clipPath throws, the stack trace is printed and the image is drawn
                    // without the clip.
                    try {
                canvas.clipPath(mRevealPath ,Region.Op.INTERSECT) ;
            }catch (Exception e){
                e.printStackTrace();
            }

            try {
                super.draw(canvas);
            }catch (Throwable e){
                e.printStackTrace();
            }

            canvas.restoreToCount(saveCount);
        }
    }
}
