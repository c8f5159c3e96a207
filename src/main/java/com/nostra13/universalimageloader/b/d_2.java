package com.nostra13.universalimageloader.b;

/**
 * Names the loader in its log lines.
 */
public class d_2 {
	public static final String a = "ImageLoader";
}
