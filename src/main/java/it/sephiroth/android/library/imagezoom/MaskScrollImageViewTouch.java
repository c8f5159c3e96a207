/*
 * Zoomable image view that keeps a repeating BitmapShader built from its current drawable and
 * holds a mask bitmap that it owns. Each non-null drawable must implement IBitmapDrawable, whose
 * bitmap rebuilds the shader. panBy shifts the image by the raw delta, and onLayout keeps viewRect
 * sized to the view.
 */
package it.sephiroth.android.library.imagezoom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class MaskScrollImageViewTouch extends ImageViewTouch {

    public MaskScrollImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MaskScrollImageViewTouch(Context context) {
        super(context);
        init();
    }

    private Paint paint;
    private Shader shader;

    private Bitmap mask = null;
    private Bitmap drawableBitmap;
    private RectF viewRect = new RectF();

    protected void init(){
        setScaleType(ScaleType.MATRIX);

        paint = new Paint();
        paint.setFilterBitmap(true);
    }

    @Override
    protected void onDrawableChanged(Drawable bitmap) {
        // A null drawable only clears the shader field, and the base class is not notified in that
        // case.
        if(bitmap == null){
            shader = null;
        }else {
            drawableBitmap = ((it.sephiroth.android.library.imagezoom.graphics.IBitmapDrawable) bitmap).getBitmap();
            shader = createShader(drawableBitmap);
            paint.setShader(shader);
            super.onDrawableChanged(bitmap);
        }
    }

    public void setMyMinScale(float v) {
        super.setMinScale(v);
    }

    private Shader createShader(Bitmap bitmap) {
        if(bitmap == null){
            return null;
        }else {
            return new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }
    }

    public Bitmap getMask() {
        return mask;
    }

    public void setMask(Bitmap mask) {
        // The view owns its mask: a previous, unrecycled mask is recycled when it is replaced, so
        // callers must not use it afterwards; passing null simply releases the current one.
        if(this.mask != null && !this.mask.isRecycled()){
            this.mask.recycle();
            this.mask = null;
        }
        this.mask = mask;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Stored in local coordinates, so it always starts at 0,0 and is as large as the view.
        viewRect.set(0, 0, right - left, bottom - top);
    }

    @Override
    protected void panBy(double dx, double dy) {
        getBitmapRect();
        // Only left and top carry the delta, so postTranslate moves the image by exactly dx and
        // dy, with no clamping.
        mScrollRect.set((float) dx, (float) dy, 0, 0);
        postTranslate(mScrollRect.left, mScrollRect.top);
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
