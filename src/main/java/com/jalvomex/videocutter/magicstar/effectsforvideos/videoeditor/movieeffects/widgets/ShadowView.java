/*
 * Draws a blurred rounded rectangle in one colour as a shadow or glow. Its inset and corner radius
 * come from XML as dimensions, already in pixels. The same padding value is both the rectangle's
 * inset and the blur radius, so the blur spreads into exactly the margin the inset leaves free. As
 * in the home-button shadow, a software layer is needed for the blur to show.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.R;

import mobi.alriro.lib.sysutillib.DensityUtil;

public class ShadowView extends View {

    private Paint paint;
    private int padding;
    private int radian;
    private int shadowColor=Color.parseColor("#01d4ce");

    public ShadowView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        iniView(attrs);
    }

    public ShadowView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        iniView(attrs);
    }

    private void iniView(AttributeSet attrs){
        TypedArray typedArray=getContext().obtainStyledAttributes(attrs, R.styleable.ShadowView);
        // Defaults of 3 dp inset and 2 dp corner radius apply when the attributes are absent.
        // getDimensionPixelSize rounds the converted value, while getDimensionPixelOffset
        // truncates it.
        padding=typedArray.getDimensionPixelSize(1, DensityUtil.dip2px(getContext(), 3));
        radian=typedArray.getDimensionPixelOffset(2, DensityUtil.dip2px(getContext(), 2));
        // Index 0 of R.styleable.ShadowView is the colour, with the field's initial value as the
        // fallback.
        shadowColor=typedArray.getColor(0,shadowColor);
        typedArray.recycle();
        paint=new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setMaskFilter( new BlurMaskFilter(padding, BlurMaskFilter.Blur.NORMAL));
        paint.setColor(shadowColor);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
            // Hardware acceleration does not apply BlurMaskFilter, so without the software layer
            // the rectangle would draw with hard edges.
            setLayerType(LAYER_TYPE_SOFTWARE,null);
        }
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawRoundRect(new RectF(padding,padding,getWidth()-padding,getHeight()-padding),radian,radian,paint);
    }
}
