/*
 * Shows the touch-animation resources of TouchAnimManager in a horizontal RecyclerView and
 * remembers which one was last clicked. The inflated layout must hold a RecyclerView with id
 * recycler_view. Click listeners passed in are wrapped so the selection is stored before the
 * caller hears of it, while long clicks go straight through; update and release forward to the
 * adapter.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.R;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.resources.TouchAnimManager;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets.adapters.OnClickResListener;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets.adapters.OnLongClickResListener;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets.adapters.TouchListAdapter;

import mobi.alriro.lib.resource.WBRes;

/**
 * Description: 点击动效列表
 */

public class TouchAnimListView extends FrameLayout {
    private RecyclerView recyclerView;
    private TouchListAdapter adapter;
    /**
     * Starts as resource 0 of TouchAnimManager and then follows clicks, but only through the
     * wrapper installed by setClickListener.
     */
    private WBRes selectedRes;
    public TouchAnimListView(@NonNull Context context) {
        super(context);
        iniView();
    }

    public TouchAnimListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }
    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_touch_anim_list, this, true);
        recyclerView = (RecyclerView)findViewById(R.id.recycler_view);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL,false);
        adapter = new TouchListAdapter(getContext(), TouchAnimManager.getInstance(getContext()),false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        // Turns off the overscroll glow at the list ends.
        recyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        selectedRes = TouchAnimManager.getInstance(getContext()).getRes(0);
    }

    /**
     * Wraps the caller's listener so selectedRes is updated before it is told; the listener must
     * not be null, as the wrapper calls it unchecked.
     */
    public void setClickListener(final OnClickResListener listener){
        adapter.setListener(new OnClickResListener() {
            @Override
            public void onClick(WBRes res, boolean isLock) {
                selectedRes = res;
                listener.onClick(res,isLock);
            }
        });
    }
    /**
     * Passes long clicks straight through without touching the selection.
     */
    public void setLongClickListener(final OnLongClickResListener listener){
        adapter.setLongClickResListener(new OnLongClickResListener() {
            @Override
            public void onLongClickRes(int position) {
                listener.onLongClickRes(position);
            }
        });
    }

    public WBRes getSelectedRes(){
        return selectedRes;
    }
    /**
     * Re-binds every item through notifyDataSetChanged.
     */
    public void update(){
        if(adapter!=null){
            adapter.notifyDataSetChanged();
        }
    }
    public void release(){
        adapter.release();
    }
}
