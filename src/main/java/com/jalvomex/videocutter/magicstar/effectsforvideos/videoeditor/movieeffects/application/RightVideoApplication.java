/*
 * Sets up process-wide state when the app starts: crash reporting, the shared application context,
 * language flags in SysConfig, a text typeface, a screen-size class and a mobile-data flag. The
 * context and size flags are also copied into PlayerSettings for the player library. These static
 * fields are only filled in by onCreate, so PhoneWidth, HWScale and any reader of the flags must
 * run after the Application has been created.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.application;

import io.fabric.sdk.android.Fabric;

import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.R;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.activity.SysConfig;

import java.util.Locale;

import mobi.alriro.ffplayerlib.player.PlayerSettings;
import mobi.alriro.lib.sysutillib.ScreenUtil;

import org.xutils.x;

public class RightVideoApplication extends MultiDexApplication {
    public static Context context;
    public static Typeface TextFont;
    public static boolean isLowPhone;
    public static boolean isMediumPhone;
    public static boolean isMobileEnableFlow;

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        context = getApplicationContext();
        PlayerSettings.context = context;
        PlayerSettings.appName = context.getString(R.string.app_name);
        String lang = Locale.getDefault().getLanguage();
        // Language flags are only ever set to true here: a device language of zh marks China, and
        // ar or fa marks Arabic.
        if ("zh".equals(lang)) {
            SysConfig.isChina = true;
        }
        if (lang.equals("ar") || lang.equals("fa")) {
            SysConfig.isArabic = true;
        }
        TextFont = Typeface.createFromAsset(getAssets(), "home/Gotham_Medium.otf");

        int w = ScreenUtil.getDisplayWidth(context);
        // Display width picks at most one class: below 540 is low, 540 to 640 inclusive is medium,
        // and wider is neither. For example, 600 sets only isMediumPhone and 720 leaves both
        // false.
        if(w < 540) {
            isLowPhone = true;
        }else if(w <= 640) {
            isMediumPhone = true;
        }
        PlayerSettings.isLowPhone = isLowPhone;
        PlayerSettings.isMediumPhone = isMediumPhone;

        // The library must be initialised before x.image() is used, and the image cache is then
        // cleared on every launch.
        x.Ext.init(this);
        x.Ext.setDebug(false);

        x.image().clearCacheFiles();

        // Ends true only when the active network is mobile and the Wi-Fi check does not report
        // Wi-Fi.
        if (isMobileEnable(context)) {
            isMobileEnableFlow = true;
            if (isWiFiEnable(context)) {
                isMobileEnableFlow = false;
            }
        }
    }

    public static int PhoneWidth() {
        return ScreenUtil.getScreenWidth(context);
    }

    public static float HWScale() {
        // Casting to float before dividing keeps the fraction, so 1920 by 1080 gives about 1.78
        // rather than 1.
        return (float) ScreenUtil.getScreenHeight(context) / ScreenUtil.getScreenWidth(context);
    }

    /**
     * Returns false when the service is missing, there is no active network, that network is
     * unavailable, or its type is not Wi-Fi.
     */
    public static boolean isWiFiEnable(Context context) {
        boolean result = false;
        ConnectivityManager connMgr = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr != null) {
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isAvailable() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                result = true;
            }
        }
        return result;
    }

    public static boolean isMobileEnable(Context context) {
        boolean result = false;
        ConnectivityManager connMgr = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr != null) {
            NetworkInfo info = connMgr.getActiveNetworkInfo();
            if (info != null && info.isAvailable() && info.getType() == ConnectivityManager.TYPE_MOBILE) {
                result = true;
            }
        }
        return result;
    }
}
