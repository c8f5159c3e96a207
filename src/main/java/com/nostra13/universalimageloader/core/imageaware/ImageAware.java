package com.nostra13.universalimageloader.core.imageaware;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;

/**
 * A target an image is shown in: its wanted size, scale type, view and identity, and the setters
 * that put a drawable or bitmap into it.
 */
public interface ImageAware {

	/** Width, in px, to size a loaded image for; 0 or less when unknown. */
	int getWidth();

	/** Height, in px, to size a loaded image for; 0 or less when unknown. */
	int getHeight();

	ViewScaleType getScaleType();

	/** The wrapped view, or null once it is gone. */
	View getWrappedView();

	/** True once the wrapped view is gone. */
	boolean isCollected();

	/** An id telling targets apart. */
	int getId();

	/** Shows the drawable; false when it could not. */
	boolean setImageDrawable(Drawable drawable);

	/** Shows the bitmap; false when it could not. */
	boolean setImageBitmap(Bitmap bitmap);
}
