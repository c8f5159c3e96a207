/*
 * Shows the dialogs around rewarded ads and reports outcomes through RewardedHandlerListener. A
 * resource whose BuyMaterial reports isLook gets a watch-ad dialog. Dismissing that dialog reports
 * cancelBuy unless its dismiss listener was removed first, which happens only when showRewardedAd
 * returns true. A separate dialog sends the user to Wi-Fi settings. The ad listener classes read
 * the activity and listener fields to reach the connectivity check and cancelBuy.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.R;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.view.ConnectWifiDialog;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.view.WatchAdDialog;

import mobi.alriro.lib.bitmap.BitmapLoader;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.buy.BuyMaterial;

public class RewardedHandler {

    private String facebookInterstitialAdID;
    private String admobInterstitialAdID;


    Activity activity;
    private String rewardedVideoID;
    /**
     * Package-private so the ad listener classes can call cancelBuy on it directly.
     */
    RewardedHandlerListener listener;
    /**
     * Non-null only while a watch-ad dialog is showing; every dismiss path sets it back to null.
     */
    private WatchAdDialog watchAdDialog;
    private ConnectWifiDialog connectWifiDialog;



    /**
     * Receives purchase outcomes for the BuyMaterial that was shown, plus a separate
     * watermark-removal outcome.
     */
    public interface RewardedHandlerListener{
        void buy(BuyMaterial buyMaterial);
        void cancelBuy(BuyMaterial buyMaterial);
        void cancelWatermark();
    }



    public RewardedHandler(Activity activity,  RewardedHandlerListener listener,
                           String rewardVideoID, String facebookAdID,
                           String admobAdID) {
        this.activity = activity;
        this.listener = listener;
        this.rewardedVideoID = rewardVideoID;
        this.facebookInterstitialAdID = facebookAdID;
        this.admobInterstitialAdID = admobAdID;
    }

    final void loadRewardedVideoAd() {

    }


    // Returns true while a watch-ad dialog exists.
    public boolean isWatchAdDialogNULL(){
        return watchAdDialog != null;
    }

    /**
     * A null resource, a null BuyMaterial, or a material where isLook is false shows no dialog at
     * all.
     */
    public void showUesRewardedDialog(WBRes use) {
        if(use == null){
            return;
        }
        final BuyMaterial buyMaterial = use.getBuyMaterial();
        if(buyMaterial == null){
            return;
        }
        if(buyMaterial.isLook()){
            watchAdDialog = new WatchAdDialog(activity, R.style.dialog, use);
            watchAdDialog.show();
            watchAdDialog.setWatchAdlister(new WatchAdDialog.WatchAdinterface() {
                @Override
                public void onClickWatchAd() {
                    // Guards against clicks that arrive after the field has already been cleared
                    // by a dismiss.
                    if(watchAdDialog != null){
                        if(showRewardedAd(buyMaterial)){
                            // Removing the dismiss listener stops a cancelBuy from firing for an
                            // ad that did start; when false is returned, the dismiss below reports
                            // cancelBuy.
                            watchAdDialog.setOnDismissListener(null);
                        }
                        watchAdDialog.dismiss();
                        watchAdDialog = null;
                    }
                }

                @Override
                public void onClickCancelAd() {
                    // Dismissing here runs onDismiss, which reports cancelBuy and clears the
                    // field.
                    if(watchAdDialog != null){
                        watchAdDialog.dismiss();
                    }
                }
            });
            watchAdDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    listener.cancelBuy(buyMaterial);
                    watchAdDialog = null;
                }
            });
        }
    }

    public boolean showRewardedAd(BuyMaterial buyMaterial) {
        return false;
    }

    public void showConnWifiDialog() {
        // The dialog image is loaded from the assets path ad/img_no_internet.png.
        connectWifiDialog = new ConnectWifiDialog(activity, R.style.dialog, BitmapLoader.loadFromAssets(activity.getResources(), "ad/img_no_internet.png"));
        connectWifiDialog.show();

        connectWifiDialog.setConnWifiListener(new ConnectWifiDialog.ConnWifiInterface() {
            @Override
            public void onClickConnWifi() {
                // The dismiss listener is cleared before dismissing, and the field is then set to
                // null by hand, before the settings screen opens.
                connectWifiDialog.setOnDismissListener(null);
                connectWifiDialog.dismiss();
                connectWifiDialog = null;
                activity.startActivity(new Intent().setAction(Settings.ACTION_WIFI_SETTINGS));
            }

            @Override
            public void onClickCancel() {
                if(connectWifiDialog != null){
                    connectWifiDialog.dismiss();
                }
            }
        });

        connectWifiDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Cancel and outside dismissals reach this point, so the field is cleared on every
                // path except Connect.
                connectWifiDialog = null;
            }
        });

    }

    public boolean showCancelWatermarkRewardedAd() {
        return false;
    }

    public void onResume() {

    }

    public void onPause() {

    }

    public void onDestroy() {

    }

    public void loadAdmobInterstitialAd() {

    }

    /**
     * Requires a showing watch-ad dialog, since dismiss is called on the field without a null
     * check. Any dismiss listener still attached also fires.
     */
    public void delWacthAdDialog() {
        watchAdDialog.dismiss();
        watchAdDialog = null;
    }

    public void loadRewardedAD() {

    }
}
