/*
 * Holds app-wide constants and flags: the FileProvider authority used to build video URIs, mutable
 * locale flags that the UI checks, ad placement key names, and helpers that grade the screen by
 * its width.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.activity;

import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.application.RightVideoApplication;

import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class SysConfig {

	public static final  String FILE_PROVIDER = "com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.fileprovider";

	/**
	 * Mutable static flag; the share screen switches to fixed Chinese text and logo styling when
	 * it is set.
	 */
	public static boolean isChina = false;

	public static boolean isArabic = false;

	public static final String ADMOIB_SHARE = "ADMOB_SHARE_UNIT_ID";
	
	public static final String ADMOIB_STUDIO = "ADMOB_STUDIO_UNIT_ID";
	
	public static final String ADMOIB_PHOTO_GALLERY = "ADMOB_PHOTO_GALLERY_UNIT_ID";

	public static final String FACEBOOK_SHARE = "FACEBOOK_SHARE_PLACEMENT_ID";

	public static final String FACEBOOK_STUDIO = "FACEBOOK_STUDIO_PLACEMENT_ID";

	public static final String FACEBOOK_GALLERY = "FACEBOOK_GALLERY_PLACEMENT_ID";
	
	/**
	 * Returns 800 when the screen is wider than 960 px and 720 otherwise; for example, a width of
	 * 1080 gives 800 and 720 gives 720.
	 */
	public static int getImageQuality() {
		int w = ScreenInfoUtil.getScreenWidth(RightVideoApplication.context);
		if (w > 960) {
			if (w <= 720) {
				return 640;
			}
			if (w <= 640) {
				return 540;
			}
			if (w <= 540) {
				return 480;
			}
			if (w <= 540) {
				return 320;
			}
			return 800;
		}
		return 720;
	}

	/**
	 * A screen 480 px wide or narrower counts as small.
	 */
	public static boolean isMinScreen(){
		return ScreenInfoUtil.getScreenWidth(RightVideoApplication.context) <= 480;
	}
}
