package com.nostra13.universalimageloader.b.e;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.b.a.h;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * Holds its view only weakly, so it never keeps the view alive; every accessor handles the view
 * having been collected.
 */
public abstract class c implements a_2 {

	protected Reference<View> a;
	protected boolean b;

	public c(View view, boolean checkActualViewSize) {
		if (view == null) throw new IllegalArgumentException("view must not be null");

		this.a = new WeakReference<View>(view);
		this.b = checkActualViewSize;
	}

	/**
	 * Uses the measured width only when size checking is on and the layout width is not
	 * WRAP_CONTENT. If that gives 0 or less, it uses the layout param, which may be MATCH_PARENT
	 * (-1) or WRAP_CONTENT (-2). Returns 0 once the view is gone.
	 */
	@Override
	public int a() {
		int width = 0;

		View view = a.get();
		if (view != null) {
			final ViewGroup.LayoutParams params = view.getLayoutParams();
			if (b && params != null && params.width != ViewGroup.LayoutParams.WRAP_CONTENT) {
				width = view.getWidth(); // Get actual image width
			}
			if (width <= 0 && params != null) width = params.width; // Get layout width parameter
		}

		return width;
	}

	/**
	 * Same rule as the width, applied to height.
	 */
	@Override
	public int b() {
		int height = 0;

		View view = a.get();
		if (view != null) {
			final ViewGroup.LayoutParams params = view.getLayoutParams();
			if (b && params != null && params.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
				height = view.getHeight(); // Get actual image height
			}
			if (height <= 0 && params != null) height = params.height; // Get layout height parameter
		}

		return height;
	}

	@Override
	public h c() {
		return h.CROP;
	}

	@Override
	public View d() {
		return a.get();
	}

	@Override
	public boolean e() {
		return a.get() == null;
	}

	/**
	 * Follows the view's hash while the view lives, then this wrapper's own identity hash.
	 */
	@Override
	public int f() {
		View view = a.get();
		return view == null ? super.hashCode() : view.hashCode();
	}

	@Override
	public boolean a(Drawable drawable) {
		// Sets only on the main thread. On any other thread it logs a warning and returns false,
		// as it does when the view is gone.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			View view = a.get();
			if (view != null) {
				a(drawable, view);
				return true;
			}
		} else {
			com.nostra13.universalimageloader.c.c.c("Can't set a drawable into view. You should call ImageLoader on UI thread for it.");
		}

		return false;
	}

	@Override
	public boolean a(Bitmap bitmap) {
		// Same thread rule as the drawable variant.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			View view = a.get();
			if (view != null) {
				a(bitmap, view);
				return true;
			}
		} else {
			com.nostra13.universalimageloader.c.c.c("Can't set a bitmap into view. You should call ImageLoader on UI thread for it.");
		}

		return false;
	}

	protected abstract void a(Drawable drawable, View view);

	protected abstract void a(Bitmap bitmap, View view);
}
