package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets;

/**
 * 播放的进度条的监听器
 */

public interface PlaySeekListener {

    /**
     * 拖动播放条发生变化的时候调用
     * @param playTime  seek 播放的具体位置
     */
    void onPlaySeek(long playTime);

    /**
     * 删除按钮的状态变化
     * @param state 删除按钮的状态
     */
    void onDelButtonState(int state);
}
