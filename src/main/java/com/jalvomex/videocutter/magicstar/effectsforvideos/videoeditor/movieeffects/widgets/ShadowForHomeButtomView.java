/*
 * Paints a blurred, filled, rounded rectangle as a soft shadow. initView reads colour, inset,
 * corner radius and blur size from XML attributes as plain dp integers and converts them to
 * pixels. It then builds one anti-aliased fill paint with a blur mask, and onDraw draws the inset
 * rectangle with that paint.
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

public class ShadowForHomeButtomView extends View {

    private Paint paint;
    private int padding;//阴影距离边缘的距离
    private int shadow;//阴影的宽度
    private int radian;//阴影的弧度
    private int shadowColor=Color.parseColor("#FFFFFFFF");//阴影的颜色


    //xml属性
    private int shadowPadding;//阴影距离边缘的距离
    /**
     * Like shadowPadding, this field and the next hold raw dp integers from XML, 0 when the
     * attribute is absent. Only initView reads them, to derive radian and shadow in pixels.
     */
    private int shadowRadian;//阴影的弧度
    private int shadowValue;//阴影值

    public ShadowForHomeButtomView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public ShadowForHomeButtomView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ShadowForHomeButtomView);
        // Indices 0 to 3 are positions in the R.styleable.ShadowForHomeButtomView array and must
        // stay in step with it. The last three are read with getInt, so the XML gives plain
        // numbers that are treated as dp, not dimension values.
        this.shadowColor = typedArray.getColor(0, shadowColor);
        this.shadowPadding  =  typedArray.getInt(1, shadowPadding);
        this.shadowRadian  =  typedArray.getInt(2, shadowRadian);
        this.shadowValue  =  typedArray.getInt(3, shadowValue);
        typedArray.recycle();

        this.padding  =   DensityUtil.dip2px(getContext(), shadowPadding);
        this.radian   =   DensityUtil.dip2px(getContext(), shadowRadian);
        this.shadow  =   DensityUtil.dip2px(getContext(), shadowValue);
        paint=new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        // The blur size converted from shadowValue becomes the blur radius, so a larger value
        // gives a softer, wider edge.
        paint.setMaskFilter( new BlurMaskFilter(shadow, BlurMaskFilter.Blur.NORMAL));
        paint.setColor(shadowColor);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
            // BlurMaskFilter is not applied under hardware acceleration, so the view switches to a
            // software layer for the blur to appear.
            setLayerType(LAYER_TYPE_SOFTWARE,null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by padding on every side leaves a margin where the blur can spread without
        // being cut off at the view's bounds.
        canvas.drawRoundRect(new RectF(padding,padding,getWidth()-padding,getHeight()-padding),radian,radian,paint);
    }
}
