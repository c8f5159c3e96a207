/*
 * A full-width panel, inflated from layout_watchad, with a watch-ad area and a cancel area. Each
 * area forwards its click to an optional WatchAdinterface. The panel keeps no state beyond that
 * listener.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.R;

public class WatchAdView extends FrameLayout {
    private RelativeLayout watchAdView;
    private FrameLayout watchAd;
    private FrameLayout cancelWahchAd;
    private WatchAdinterface watchAdlister;

    /**
     * The click callbacks for the two areas. Their names differ from the interface of the same
     * name in WatchAdDialog.
     */
    public interface WatchAdinterface {
        void onClickWatchAd();
    void onClickCancleAd();
    }

    public WatchAdView(Context context) {
        super(context);
        initLayout();
    }

    /**
     * Inflating with attachToRoot true makes this FrameLayout the parent of the layout's root.
     * That is why findViewById works on this view directly.
     */
    private void initLayout() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_watchad, this, true);
        watchAdView=(RelativeLayout)findViewById(R.id.rl_watch_ad);
        watchAd=(FrameLayout)findViewById(R.id.open_ad);
        cancelWahchAd=(FrameLayout)findViewById(R.id.cancel_ad);
        // The listener is read at click time, so a click made before setWatchAdlister is called is
        // ignored.
        watchAd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (watchAdlister!=null){
                    watchAdlister.onClickWatchAd();
                }
            }
        });
        cancelWahchAd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (watchAdlister!=null){
                    watchAdlister.onClickCancleAd();
                }
            }
        });
    }

    public void setWatchAdlister(WatchAdinterface watchAdlister) {
        this.watchAdlister = watchAdlister;
    }
}
