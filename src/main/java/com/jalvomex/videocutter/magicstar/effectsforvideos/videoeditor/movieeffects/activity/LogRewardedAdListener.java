/*
 * Rewarded-video callbacks that react only to a load failure, logging its code under the
 * "onRewarded" tag; every other callback has an empty body.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.activity;

import android.util.Log;

 class LogRewardedAdListener {


    final RewardedHandler rewardedHandler;



    LogRewardedAdListener(final RewardedHandler rewardedHandler) {
        this.rewardedHandler = rewardedHandler;
    }

    public void onRewardedVideoAdLoaded() {
    }

    public void onRewardedVideoAdOpened() {
    }

    public void onRewardedVideoStarted() {
    }

    public void onRewardedVideoAdClosed() {

    }

    public void onRewardedVideoAdLeftApplication() {

    }

    public void onRewardedVideoAdFailedToLoad(int i) {
        // The int argument is appended to the message exactly as received.
        Log.i("onRewarded","onRewardedVideoAdFailedToLoad: " + i);
    }

    public void onRewardedVideoCompleted() {

    }
}
