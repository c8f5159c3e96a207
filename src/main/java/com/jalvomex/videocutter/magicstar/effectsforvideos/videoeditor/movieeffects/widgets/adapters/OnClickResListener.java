/*
 * Callback for a tap on a WBRes, with a flag passed alongside.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets.adapters;

import mobi.alriro.lib.resource.WBRes;

public interface OnClickResListener {
     void onClick(WBRes res, boolean isSeleck);
}
