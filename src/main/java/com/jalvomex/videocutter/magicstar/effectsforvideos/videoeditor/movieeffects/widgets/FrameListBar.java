/*
 * Hosts a horizontal, lockable list of frame resources and remembers which one the user last
 * picked. All three constructors funnel into initLayout, which inflates the bar and wires a
 * RecyclerView to a TouchListAdapter backed by the FrameItemMananger instance. It then seeds the
 * selection with that manager's first resource. The adapter's click callback overwrites the
 * selection afterwards, and owners read it through getSelectedRes; update, release and
 * setScrollEnabled pass straight through to the adapter or layout manager.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.R;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.resources.FrameItemMananger;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets.adapters.LockLinearLayoutManager;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets.adapters.OnClickResListener;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets.adapters.TouchListAdapter;

import mobi.alriro.lib.resource.WBRes;

public class FrameListBar extends FrameLayout {
    private RecyclerView frameList;
    private TouchListAdapter adapter;
    private LockLinearLayoutManager lockLinearLayoutManager;
    private Handler handler = new Handler();
    public FrameListBar(Context context) {
        this(context, null);
    }

    public FrameListBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public FrameListBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    private void initLayout() {
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_frame_list_bar, this, true);
        frameList = (RecyclerView) findViewById(R.id.frame_list);
        lockLinearLayoutManager = new LockLinearLayoutManager(getContext());
        lockLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        frameList.setLayoutManager(lockLinearLayoutManager);
        adapter = new TouchListAdapter(getContext(), FrameItemMananger.getInstance(getContext()), false);
        // Index 0 seeds the selection so getSelectedRes returns a resource before the user has
        // tapped anything.
        selectedRes = FrameItemMananger.getInstance(getContext()).getRes(0);
        frameList.setAdapter(adapter);
        frameList.setOverScrollMode(OVER_SCROLL_NEVER);
        adapter.setListener(new OnClickResListener() {
            @Override
            public void onClick(WBRes res, boolean statistics) {
                // Every click replaces the selection; the statistics flag is not used here.
                selectedRes = res;
            }
        });

    }

    public void release(){
        adapter.release();
    }

    /**
     * Declared without an initializer, so the value stored by initLayout during construction is
     * kept and not reset.
     */
    private WBRes selectedRes;
    public WBRes getSelectedRes() {
        return selectedRes;
    }

    public void update(){
        if(adapter!=null){
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Forwards the flag to the layout manager built in initLayout, which exists from construction
     * on.
     */
    public void setScrollEnabled(boolean isEnabled){
        lockLinearLayoutManager.setScrollEnabled(isEnabled);
    }
}
