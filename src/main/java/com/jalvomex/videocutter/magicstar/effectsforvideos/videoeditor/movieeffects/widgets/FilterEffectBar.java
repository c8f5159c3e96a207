/*
 * Horizontal strip of filters from the FilterItemMananger singleton that remembers the last tapped
 * filter. Construction inflates the layout, binds a TouchListAdapter to the strip and preselects
 * the manager's first resource, so getSelectedRes returns a filter before any tap. Long clicks go
 * to a listener supplied later through setLongClickListener, and release and update pass straight
 * through to the adapter.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.R;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.resources.FilterItemMananger;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets.adapters.OnClickResListener;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets.adapters.OnLongClickResListener;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets.adapters.TouchListAdapter;

import mobi.alriro.lib.resource.WBRes;

/**
 * 滤镜效果选择条
 */

public class FilterEffectBar extends FrameLayout{

    /**
     * Each constructor chains down to the three-argument one, so every creation path runs
     * initLayout.
     */
    public FilterEffectBar(Context context) {
        this(context, null);
    }

    public FilterEffectBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FilterEffectBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    private RecyclerView filterList;
    private TouchListAdapter adapter;

    private void initLayout() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        inflater.inflate(R.layout.layout_effect_filter_bar,this, true);

        filterList = (RecyclerView) findViewById(R.id.filter_list);
        filterList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL,false));
        adapter = new TouchListAdapter(getContext(), FilterItemMananger.getInstance(getContext()), true);
        filterList.setAdapter(adapter);
        filterList.setOverScrollMode(OVER_SCROLL_NEVER);

        // The initial selection is the manager's resource at index 0, which holds until the first
        // tap.
        selectedRes = FilterItemMananger.getInstance(getContext()).getRes(0);

        // The selection changes on every tap, whether or not isDownloaded is true.
        adapter.setListener(new OnClickResListener() {
            @Override
            public void onClick(WBRes res, boolean isDownloaded) {
                selectedRes = res;
            }
        });

    }

    /**
     * The supplied listener is wrapped instead of passed directly; it gets the tapped position and
     * must not be null when a long click happens.
     */
    public void setLongClickListener(final OnLongClickResListener longClickListener) {
        adapter.setLongClickResListener(new OnLongClickResListener() {
            @Override
            public void onLongClickRes(int pos) {
                longClickListener.onLongClickRes(pos);
            }
        });
    }

    /**
     * Forwards to the adapter; the bar keeps its adapter reference afterwards.
     */
    public void release(){
        adapter.release();
    }

    /**
     * Holds the filter that getSelectedRes reports; it is set in initLayout and changed only by
     * taps.
     */
    private WBRes selectedRes;

    public WBRes getSelectedRes() {
        return selectedRes;
    }

    /**
     * Redraws every row through notifyDataSetChanged after the manager's data changes.
     */
    public void update() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
