/*
 * Handles rewarded-video events for one purchasable item: every event is logged under the "tag_ad"
 * tag. Closing the ad asks the shared RewardedHandler to load the next rewarded video and may
 * report a cancelled purchase through that handler's listener, while a load failure falls back to
 * an interstitial load only when the device has a network connection.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.activity;

import android.util.Log;

import mobi.alriro.lib.resource.buy.BuyMaterial;
import mobi.alriro.lib.sysutillib.NetworkUtil;

class BuyRewardedAdListener {

    final RewardedHandler rewardedHandler;
    final BuyMaterial buyMaterial;

    BuyRewardedAdListener(final RewardedHandler rewardedHandler,
                          final BuyMaterial buyMaterial) {
        this.rewardedHandler = rewardedHandler;
        this.buyMaterial = buyMaterial;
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
        rewardedHandler.loadRewardedVideoAd();

        // The item is checked again after the ad closes, and while it still reports isLook the
        // purchase is reported as cancelled.
        if(buyMaterial.isLook()){
            rewardedHandler.listener.cancelBuy(buyMaterial);
        }
    }

    public void onRewardedVideoAdLeftApplication() {
        Log.i("tag_ad","onRewardedVideoAdLeftApplication: "  );
    }

    public void onRewardedVideoAdFailedToLoad(int i) {
        Log.i("tag_ad","onRewardedVideoAdFailedToLoad: " + i);
        // The handler's activity supplies the context for the connectivity check; when offline,
        // nothing further is requested.
        if(NetworkUtil.isNetworkConnected(rewardedHandler.activity)){
            rewardedHandler.loadAdmobInterstitialAd();
        }
    }

    public void onRewardedVideoCompleted() {
        Log.i("tag_ad", "onRewardedVideoCompleted: ");
    }
}
