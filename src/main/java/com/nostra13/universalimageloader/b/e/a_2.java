package com.nostra13.universalimageloader.b.e;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.nostra13.universalimageloader.b.a.h;

/**
 * A target an image is shown in: its wanted size, scale type, view and identity, and the setters
 * that put a drawable or bitmap into it.
 */
public interface a_2 {

	/** Width, in px, to size a loaded image for; 0 or less when unknown. */
	int a();

	/** Height, in px, to size a loaded image for; 0 or less when unknown. */
	int b();

	h c();

	/** The wrapped view, or null once it is gone. */
	View d();

	/** True once the wrapped view is gone. */
	boolean e();

	/** An id telling targets apart. */
	int f();

	/** Shows the drawable; false when it could not. */
	boolean a(Drawable drawable);

	/** Shows the bitmap; false when it could not. */
	boolean a(Bitmap bitmap);
}
