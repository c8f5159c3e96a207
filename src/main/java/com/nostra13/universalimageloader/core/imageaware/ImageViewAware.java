package com.nostra13.universalimageloader.core.imageaware;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;

import com.nostra13.universalimageloader.utils.L;

import java.lang.reflect.Field;

/**
 * Adds a max-size fallback for the view's size and takes the scale type from
 * ViewScaleType.fromImageView on the image view.
 */
public class ImageViewAware extends ViewAware {
    @Override
    public View getWrappedView() {
        return getWrappedImageView();
    }

    public ImageViewAware(ImageView imageView, boolean checkActualViewSize) {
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
    public int getWidth() {
        int width = super.getWidth();
        if (width <= 0) {
            // This cast holds because the constructor accepts only an ImageView.
            ImageView imageView = (ImageView) viewRef.get();
            if (imageView != null) {
                // Reached only when neither measured size nor layout param is positive, e.g.
                // WRAP_CONTENT (-2); still 0 if no max is set.
                width = getImageViewFieldValue(imageView, "mMaxWidth"); // Check maxWidth parameter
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
    public int getHeight() {
        int height = super.getHeight();
        if (height <= 0) {
            ImageView imageView = (ImageView) viewRef.get();
            if (imageView != null) {
                // Same fallback as width, using the max height field.
                height = getImageViewFieldValue(imageView, "mMaxHeight"); // Check maxHeight parameter
            }
        }
        return height;
    }

    @Override
    public ViewScaleType getScaleType() {
        ImageView imageView = (ImageView) viewRef.get();
        if (imageView != null) {
            // Falls back to the base CROP once the view is collected.
            return ViewScaleType.fromImageView(imageView);
        }
        return super.getScaleType();
    }

    /**
     * Returns {@link ImageView} which is wrapped by this wrapper.<br /> Can return <b>null</b> if weak reference to
     * {@link ImageView} was collected by GC already.
     */
    public ImageView getWrappedImageView() {
        return (ImageView) super.getWrappedView();
    }

    @Override
    protected void setImageDrawableInto(Drawable drawable, View view) {
        ((ImageView) view).setImageDrawable(drawable);
        // Animated drawables are started here; otherwise they stay on their current frame.
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }
    }

    @Override
    protected void setImageBitmapInto(Bitmap bitmap, View view) {
        ((ImageView) view).setImageBitmap(bitmap);
    }

    // Reads a private int field of ImageView by reflection; returns 0 when it is unset or unreadable.
    private static int getImageViewFieldValue(Object object, String fieldName) {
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
            L.e(e);
        }
        return value;
    }
}
