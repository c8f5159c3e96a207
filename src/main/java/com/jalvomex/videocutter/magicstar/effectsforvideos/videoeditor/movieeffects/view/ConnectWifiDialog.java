/*
 * Shows a dialog with a supplied bitmap and two text buttons, and passes taps on those buttons to
 * a ConnWifiInterface callback. The constructor stores the bitmap and onCreate inflates the layout
 * and wires the buttons. The overridden setOnDismissListener wraps any caller listener so that the
 * bitmap is recycled after it runs. The callback can be set before or after the dialog is shown,
 * because each click reads the field at that moment.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.R;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.activity.SysConfig;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.application.RightVideoApplication;

public class ConnectWifiDialog extends Dialog {
    /**
     * Null until setConnWifiListener is called; taps made while it is null do nothing.
     */
    private ConnWifiInterface connWifiInterface;
    private Bitmap icon;
    public ConnectWifiDialog(Activity context, int themeResId, Bitmap icon) {
        super(context, themeResId);
        this.icon=icon;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();
    }

    private void initLayout() {
        setContentView(R.layout.dialog_connwifi);
        // The click listeners, fonts and image are set only when a bitmap was given; with a null
        // icon the layout still shows, but the buttons have no handlers.
        if(icon!=null){
            findViewById(R.id.text_setting).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(connWifiInterface !=null){
                        connWifiInterface.onClickConnWifi();
                    }
                }
            });
            findViewById(R.id.text_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(connWifiInterface !=null){
                        connWifiInterface.onClickCancel();
                    }
                }
            });
            // When SysConfig.isChina is false, the title and both buttons use the typeface held in
            // RightVideoApplication.TextFont.
            if (!SysConfig.isChina) {
                ((TextView) findViewById(R.id.text_top)).setTypeface(RightVideoApplication.TextFont);
                ((TextView) findViewById(R.id.text_setting)).setTypeface(RightVideoApplication.TextFont);
                ((TextView) findViewById(R.id.text_cancel)).setTypeface(RightVideoApplication.TextFont);
            }
            ((ImageView) findViewById(R.id.image_wifi)).setImageBitmap(icon);
        }
    }
    public void setConnWifiListener(ConnWifiInterface connWifiInterface){
        this.connWifiInterface=connWifiInterface;
    }

    public interface ConnWifiInterface{
        void onClickConnWifi();
        void onClickCancel();
    }

    @Override
    public void setOnDismissListener(@Nullable OnDismissListener listener) {
        // Any call, even with a null listener, installs this wrapper, so the bitmap is recycled on
        // dismiss only once this method has been called. The caller's listener runs before the
        // recycle.
        super.setOnDismissListener(dialog -> {
            if(listener!=null){
                listener.onDismiss(dialog);
            }
            if(icon!=null&&!icon.isRecycled()){
                icon.recycle();
            }
            // Clearing the field means a later dismiss skips the recycle step for this bitmap.
            icon=null;
        });
    }
}
