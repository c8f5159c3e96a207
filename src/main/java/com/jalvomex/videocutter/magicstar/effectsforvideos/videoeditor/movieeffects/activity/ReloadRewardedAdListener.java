/*
 * Rewarded-video callbacks that log each event under "tag_ad" and keep ads coming without tracking
 * any purchase. A close triggers a fresh rewarded-video load on the shared handler, and a load
 * failure triggers an interstitial load, but only while the network is connected.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.activity;

import android.util.Log;

import mobi.alriro.lib.sysutillib.NetworkUtil;

class ReloadRewardedAdListener {

    final RewardedHandler rewardedHandler;

    ReloadRewardedAdListener(final RewardedHandler rewardedHandler) {
        this.rewardedHandler = rewardedHandler;
    }

    public void onRewardedVideoAdLoaded() {
        Log.i("tag_ad","onRewardedVideoAdLoaded: " );
    }

    public void onRewardedVideoAdOpened() {
        Log.i("tag_ad","onRewardedVideoAdOpened: " );
    }

    public void onRewardedVideoStarted() {
        Log.i("tag_ad","onRewardedVideoStarted(): "  );
    }

    public void onRewardedVideoAdClosed() {
        Log.i("tag_ad","onRewardedVideoAdClosed: "  );
        // Requests the next video as soon as this one closes, so one is ready for the next
        // request.
        rewardedHandler.loadRewardedVideoAd();
    }

    public void onRewardedVideoAdLeftApplication() {
        Log.i("tag_ad","onRewardedVideoAdLeftApplication: "  );
    }

    public void onRewardedVideoAdFailedToLoad(final int i) {
        Log.i("tag_ad","onRewardedVideoAdFailedToLoad: " + i);
        // The failure code is only logged; the offline case ends here with no retry.
        if(NetworkUtil.isNetworkConnected(rewardedHandler.activity)){
            rewardedHandler.loadAdmobInterstitialAd();
        }
    }

    public void onRewardedVideoCompleted() {
        Log.i("tag_ad", "onRewardedVideoCompleted: ");
    }
}
