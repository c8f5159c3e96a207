/*
 * A dialog that offers the user a choice between watching an ad and cancelling, for the resource
 * passed to the constructor. Its message changes with the manager that holds that resource: the
 * touch-animation manager is checked first, then the filter manager, then the frame manager.
 * Clicks on the agree and break views are passed to a caller-supplied WatchAdinterface. The layout
 * and its listeners are built in onCreate, so the message is chosen when the dialog is first
 * shown, not when it is constructed.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.R;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.application.RightVideoApplication;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.resources.FilterItemMananger;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.resources.FrameItemMananger;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.resources.TouchAnimManager;

import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.buy.BuyMaterial;

/**
 * The res passed in must be non-null, because the constructor calls getBuyMaterial on it straight
 * away.
 */
public class WatchAdDialog extends Dialog {
    private Context context;
    private TextView textView;
    private TextView topText;
    private WatchAdinterface watchAdlister;

    /**
     * The callbacks for the two buttons. Either one is called only when a listener has been set.
     */
    public interface WatchAdinterface {
        void onClickWatchAd();
        void onClickCancelAd();
    }
    private BuyMaterial buyMaterial;
    private WBRes wbRes;

    public WatchAdDialog(Context context, int theme,WBRes res) {
        super(context, theme);
        this.wbRes =res;
        this.context = context;
        this.buyMaterial = res.getBuyMaterial();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();
    }

    /**
     * The listeners check watchAdlister when a click happens, not when they are attached. So
     * setWatchAdlister works whether it is called before or after show.
     */
    private void initLayout() {
        setContentView(R.layout.dialog_cancel_ad);
        topText = (TextView) findViewById(R.id.top_text);
        findViewById(R.id.txt_cancel_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (watchAdlister != null) {
                    watchAdlister.onClickWatchAd();
                }
            }
        });
        findViewById(R.id.txt_cancel_break).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (watchAdlister != null) {
                    watchAdlister.onClickCancelAd();
                }
            }
        });
        topText.setTypeface(RightVideoApplication.TextFont);
        ((TextView) findViewById(R.id.txt_cancel_agree)).setTypeface(RightVideoApplication.TextFont);
        ((TextView) findViewById(R.id.txt_cancel_break)).setTypeface(RightVideoApplication.TextFont);

        textView = (TextView) findViewById(R.id.text_view);
        textView.setTypeface(RightVideoApplication.TextFont);

        TouchAnimManager touchAnimManager = TouchAnimManager.getInstance(context);
        FrameItemMananger frameItemMananger = FrameItemMananger.getInstance(context);
        FilterItemMananger filterItemMananger = FilterItemMananger.getInstance(context);

        // The checks run in order and the first match wins. A resource held by both the touch and
        // the filter manager gets the touch title. If no manager holds it, the text from the
        // layout stays unchanged.
        if (touchAnimManager.contains(wbRes)){
            textView.setText(R.string.watch_ad_touch_title);
        }else if (filterItemMananger.contains(wbRes)){
            textView.setText(R.string.watch_ad_effect_title);

        }else if (frameItemMananger.contains(wbRes)){
            textView.setText(R.string.watch_ad_frame_title);
        }
    }

    public void setWatchAdlister(WatchAdinterface watchAdlister) {
        this.watchAdlister = watchAdlister;
    }

    /**
     * The caller's listener is wrapped in a null-checked lambda instead of being passed on as it
     * is. Passing null therefore still installs a listener, and that listener does nothing.
     */
    @Override
    public void setOnDismissListener(@Nullable DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(dialog -> {
            if (listener!=null){
                listener.onDismiss(dialog);
            }
        });
    }
}
