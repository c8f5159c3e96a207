/*
 * Draws a circular progress arc that keeps spinning while the widget runs. start launches a
 * background thread that posts a step to the handler every 20 ms; each step turns the canvas angle
 * by 2 degrees and calls invalidate. onDraw then redraws the arc rotated by that angle. stop
 * clears the flag that keeps the loop going, and setProgress only stores the fill amount, which
 * the next spin redraw picks up.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import mobi.alriro.lib.sysutillib.DensityUtil;

public class SaveProgressWidget extends View {

    /**
     * Created with the view, so posted steps run on the looper of the thread that built it,
     * normally the UI thread, where invalidate may be called.
     */
    private Handler handler=new Handler();
    private Paint paint;
    private boolean isRun;
    private float canvasAngle;
    private int progress;
    private int strokeWidth;


    public SaveProgressWidget(Context context) {
        super(context);
        iniView();
    }

    public SaveProgressWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    private void iniView(){
        paint=new Paint();
        strokeWidth = DensityUtil.dip2px(getContext(), 3);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(Color.parseColor("#FFFFFF"));
        paint.setStyle(Paint.Style.STROKE);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Rotating about the centre moves the arc's start point around the ring, so the arc spins
        // even when progress does not change.
        canvas.rotate(canvasAngle,getWidth()/2,getHeight()/2);
        // progress is in thousandths of a full circle
        int p=Math.round(360*((float) progress/1000f));

        // For example, progress 250 gives round(360 * 0.25) = a 90 degree sweep. The stroke is
        // centred on the oval's edge, so insetting by strokeWidth on each side keeps the stroke
        // inside the view.
        canvas.drawArc(new RectF(strokeWidth,strokeWidth,getWidth()-strokeWidth,getHeight()-strokeWidth),0,p,false,paint);
    }

    public void start(){
        isRun=true;
        new Thread(){
            @Override
            public void run() {
                while (isRun){
                    try {
                        sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            canvasAngle=canvasAngle+2;
                            if(canvasAngle>360){
                                canvasAngle=0;
                            }
                            invalidate();
                        }
                    });
                }
            }
        }.start();
    }

    public void stop(){
        // The thread sees the cleared flag only after its current sleep and post, so one more step
        // can still run.
        isRun=false;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
