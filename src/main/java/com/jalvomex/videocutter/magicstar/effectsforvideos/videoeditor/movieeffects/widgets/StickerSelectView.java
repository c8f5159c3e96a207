/*
 * Hosts a sticker picker made of a ViewPager and a tab strip. Construction inflates the layout,
 * builds a StickerPagerAdapter on the hosting activity's support fragment manager, and binds the
 * strip to the pager. Later calls pass the click listener and data changes on to that adapter.
 * After dispose the adapter field is null, so the data methods must not be called.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.R;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets.adapters.StickerPagerAdapter;

import mobi.alriro.lib.activity.FragmentActivityTemplate;

public class StickerSelectView extends FrameLayout {
    private Context mContext;

    /**
     * Kept so the listener is still known when the adapter is created.
     */
    private StickerSelectGridFragment.OnStickerIconItemClickListener listener;
    private ViewPager mPager;
    private StickerPagerAdapter mStickerAdapter;
    private StickerPagerTabStrip tab;
    private static final int SELECT_STICKER_CODE=3;
    private static final String SELECT_STICKER_KEY = "sticker_select_view_key";

    private View backButton;
    private ImageView stickerPathBtn;

    public StickerSelectView(Context context) {
        super(context);
        iniView(context);
    }

    public StickerSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView(context);
    }

    private void iniView(Context context) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_selector_sticker, this,true);

        mPager = (ViewPager) findViewById(R.id.pager);
        tab = (StickerPagerTabStrip) findViewById(R.id.indicator);
        tab.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mContext = context;

        backButton = findViewById(R.id.btn_selector_sticker_back);

        setStickerAdapter();
    }



    /**
     * The view must be hosted in a FragmentActivityTemplate, because building the adapter needs
     * its support fragment manager.
     */
    private FragmentActivityTemplate getMyContext() {
        return (FragmentActivityTemplate) getContext();
    }

    /**
     * Detaches the listener and clears the adapter before dropping it, and releases the tab strip.
     */
    public void dispose() {
        tab.release();
        if (mStickerAdapter != null) {
            mStickerAdapter.setOnStickerItemClickListener(null);
            mStickerAdapter.clearAll();
            mStickerAdapter = null;
        }
    }

    /**
     * During construction the listener field is still null, so the adapter starts without one
     * until setStickerOnClickListener passes it in.
     */
    private void setStickerAdapter() {
        if (mStickerAdapter != null) {
            mStickerAdapter.clearAll();
            mStickerAdapter = null;
        }
        mStickerAdapter = new StickerPagerAdapter(getMyContext().getSupportFragmentManager(),getMyContext());
        mStickerAdapter.setOnStickerItemClickListener(listener);
        mPager.setAdapter(mStickerAdapter);
        tab.setViewPager(mPager);
        // Opens on the third page (index 2), not the first.
        mPager.setCurrentItem(2);

    }

    /**
     * Stores the listener for any later adapter and also sets it on the current one.
     */
    public void setStickerOnClickListener(StickerSelectGridFragment.OnStickerIconItemClickListener listener) {
        this.listener = listener;
        if (mStickerAdapter != null) {
            mStickerAdapter.setOnStickerItemClickListener(listener);
        }
    }

    public void setBackListener(OnClickListener listener){
        backButton.setOnClickListener(listener);
    }

    public void addDataDiySticker()
    {
        mStickerAdapter.addDataDiySticker();
    }

    /**
     * Only asks the adapter to refresh its pages and adds nothing itself.
     */
    public void addDataGiphySticker()
    {
        mStickerAdapter.notifyDataSetChanged();
    }

    /**
     * Removes only while the pager shows page 0; on any other page the call does nothing.
     */
    public void removeDataDiySticker(int selectPos){
        if (mPager.getCurrentItem() == 0) {
            mStickerAdapter.removeDataDiySticker(selectPos);
            mStickerAdapter.notifyDataSetChanged();
        }
    }
}
