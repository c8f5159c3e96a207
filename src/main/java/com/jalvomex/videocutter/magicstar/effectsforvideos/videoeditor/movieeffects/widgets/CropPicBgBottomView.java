/*
 * A bottom panel that lists background choices in a horizontal RecyclerView backed by BgAdapter,
 * with ok and cancel buttons. Adapter picks and button clicks are sent to one OnItemClickListener.
 * The selection state is held by BgAdapter, which this class reaches through setselectBg, the
 * static resetPos and release.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.R;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets.adapters.BgAdapter;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets.adapters.OnClickResListener;

import mobi.alriro.lib.resource.WBRes;

public class CropPicBgBottomView extends FrameLayout {

    private RecyclerView bgRecyclerView;
    private BgAdapter bgAdapter;
    private OnItemClickListener listener;

    public CropPicBgBottomView(@NonNull Context context) {
        super(context);
        iniView();
    }

    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_crop_pic_bottom_bg, this, true);
        bgRecyclerView = (RecyclerView) findViewById(R.id.bg_recyclerview);
        bgAdapter = new BgAdapter(getContext());
        // The list scrolls horizontally in normal order, and its overscroll effect is turned off.
        bgRecyclerView.setLayoutManager(new LinearLayoutManager(getContext() ,
                LinearLayoutManager.HORIZONTAL ,false));
        bgRecyclerView.setAdapter(bgAdapter);
        bgRecyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        bgAdapter.setBgListener(new OnClickResListener() {
            @Override
            public void onClick(WBRes res, boolean isPick) {
                if (listener!=null){
                    listener.itemClick(res);
                }
            }
        });

        findViewById(R.id.use_cut_ok).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null){
                    listener.clickBgOk();
                }
            }
        });
        findViewById(R.id.use_cut_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null){
                    listener.clickBgCancel();
                }
            }
        });
    }

    /**
     * The position is passed to BgAdapter as it is. This class does no range check.
     */
    public void setselectBg(int selectedPos) {
        bgAdapter.setseletPos(selectedPos);
    }

    /**
     * This asks the adapter to rebind every item, for example after the backing data has changed.
     * Of this class's methods, only update checks bgAdapter for null.
     */
    public void update(){
        if (bgAdapter!=null){
            bgAdapter.notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener = listener;
    }

    /**
     * This is static and acts through BgAdapter's static state, so no instance of this view is
     * needed to call it.
     */
    public static void resetPos() {
        BgAdapter.resetPos();
    }

    public void release(){
        bgAdapter.release();
    }

    /**
     * This is the single receiver for the panel. It is optional, since every call site checks it
     * for null first.
     */
    public interface OnItemClickListener {
        void clickBgOk();
        void clickBgCancel();
        void itemClick(WBRes res);
    }
}
