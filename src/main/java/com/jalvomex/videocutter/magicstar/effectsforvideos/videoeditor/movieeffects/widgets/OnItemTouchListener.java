/*
 * Callback with two item events: one reports a list position, the other a WBRes.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets;

import mobi.alriro.lib.resource.WBRes;

public interface OnItemTouchListener {
	public void itemLongClick(int position);
	public void itemUp(WBRes res);
}
