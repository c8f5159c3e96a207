package com.nostra13.universalimageloader.b.e;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.b.a.h;

import java.lang.reflect.Field;

/**
 * Adds a max-size fallback for the view's size and takes c() from h.a on the image view.
 */
public class b extends c {
    @Override
    public View d() {
        return g();
    }

    public b(ImageView imageView, boolean checkActualViewSize) {
        super(imageView, checkActualViewSize);
    }

    /**
     * {@inheritDoc} <p/> Falls back to the <b>mMaxWidth</b> field of the {@link ImageView} when the view size gives no
     * positive width.
     *
     * @see android.view.View#getWidth()
     * @see android.view.ViewGroup.LayoutParams#width
     */
    @Override
    public int a() {
        int width = super.a();
        if (width <= 0) {
            // This cast holds because the constructor accepts only an ImageView.
            ImageView imageView = (ImageView) a.get();
            if (imageView != null) {
                // Reached only when neither measured size nor layout param is positive, e.g.
                // WRAP_CONTENT (-2); still 0 if no max is set.
                width = a(imageView, "mMaxWidth"); // Check maxWidth parameter
            }
        }
        return width;
    }

    /**
     * {@inheritDoc} <p/> Falls back to the <b>mMaxHeight</b> field of the {@link ImageView} when the view size gives no
     * positive height.
     *
     * @see android.view.View#getHeight()
     * @see android.view.ViewGroup.LayoutParams#height
     */
    @Override
    public int b() {
        int height = super.b();
        if (height <= 0) {
            ImageView imageView = (ImageView) a.get();
            if (imageView != null) {
                // Same fallback as width, using the max height field.
                height = a(imageView, "mMaxHeight"); // Check maxHeight parameter
            }
        }
        return height;
    }

    @Override
    public h c() {
        ImageView imageView = (ImageView) a.get();
        if (imageView != null) {
            // Falls back to the base CROP once the view is collected.
            return h.a(imageView);
        }
        return super.c();
    }

    /**
     * Returns {@link ImageView} which is wrapped by this wrapper.<br /> Can return <b>null</b> if weak reference to
     * {@link ImageView} was collected by GC already.
     */
    public ImageView g() {
        return (ImageView) super.d();
    }

    @Override
    protected void a(Drawable drawable, View view) {
        ((ImageView) view).setImageDrawable(drawable);
        // Animated drawables are started here; otherwise they stay on their current frame.
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }
    }

    @Override
    protected void a(Bitmap bitmap, View view) {
        ((ImageView) view).setImageBitmap(bitmap);
    }

    // Reads a private int field of ImageView by reflection; returns 0 when it is unset or unreadable.
    private static int a(Object object, String fieldName) {
        int value = 0;
        try {
            // Looks the field up by name on ImageView itself; if it is absent or inaccessible, the
            // exception is logged and 0 is returned.
            Field field = ImageView.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            int fieldValue = (Integer) field.get(object);
            // Non-positive values and Integer.MAX_VALUE are treated as no limit, so the result
            // stays 0.
            if (fieldValue > 0 && fieldValue < Integer.MAX_VALUE) {
                value = fieldValue;
            }
        } catch (Exception e) {
            com.nostra13.universalimageloader.c.c.a(e);
        }
        return value;
    }
}
