package com.nostra13.universalimageloader.core.assist;

import android.widget.ImageView;

/**
 * How an image is scaled into its view: FIT_INSIDE keeps it whole inside, CROP fills the view
 * and cuts off what spills over.
 */
public enum ViewScaleType {
	FIT_INSIDE, CROP;

	/** The FIT_ and CENTER_INSIDE scale types fit inside; every other one crops. */
	public static ViewScaleType fromImageView(ImageView imageView) {
		switch (imageView.getScaleType()) {
			case FIT_CENTER:
			case FIT_XY:
			case FIT_START:
			case FIT_END:
			case CENTER_INSIDE:
				return FIT_INSIDE;
			default:
				return CROP;
		}
	}
}
