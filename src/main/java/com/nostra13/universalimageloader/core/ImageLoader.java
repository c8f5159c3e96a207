package com.nostra13.universalimageloader.core;

/**
 * Names the loader in its log lines.
 */
public class ImageLoader {
	public static final String TAG = "ImageLoader";
}
