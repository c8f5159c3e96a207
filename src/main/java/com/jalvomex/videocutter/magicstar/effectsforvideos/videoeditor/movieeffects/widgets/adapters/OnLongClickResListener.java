/*
 * Callback receiving the list position of a long-pressed resource.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets.adapters;

public interface OnLongClickResListener {
    void onLongClickRes(int position);
}
