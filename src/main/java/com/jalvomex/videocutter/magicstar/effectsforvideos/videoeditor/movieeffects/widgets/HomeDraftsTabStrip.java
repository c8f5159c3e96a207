/*
 * Draws a row of small dots, one per pager page, and marks the current one. initialize rebuilds
 * the row for a page count and marks the first dot; selectTap then moves the mark on each page
 * change.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.R;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class HomeDraftsTabStrip extends LinearLayout {
    //白点列表
    private List<View> tabList = new ArrayList<>();
    public HomeDraftsTabStrip(Context context) {
        super(context);
    }

    public HomeDraftsTabStrip(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(int pageCount) {
        // Removing the views and clearing tabList together keeps list indexes in line with child
        // order, so repeated calls don't stack dots.
        removeAllViews();
        if (tabList.size() > 0) tabList.clear();
        for (int i = 0; i < pageCount; i++) {
            addWhiteDotView();
        }
        selectTap(0);
    }

    private void addWhiteDotView() {
        View view = new View(getContext());
        view.setBackground(getContext().getResources().getDrawable(R.drawable.shape_home_drafts_tab_dot_selector));
        // Each dot is 5 dp square with 1 dp on each side, so one dot with its gaps takes 7 dp of
        // the row.
        int wh = ScreenInfoUtil.dip2px(getContext(),5);
        int margin = ScreenInfoUtil.dip2px(getContext(),1);

        LayoutParams params = new LayoutParams(wh, wh);
        params.leftMargin = margin;
        params.rightMargin = margin;

        addView(view, params);
        tabList.add(view);
    }

    public void selectTap(int selectPosition) {
        for (View view : tabList) {
            // Every dot is set selected, then only the one at selectPosition is cleared, so the
            // current page is the single unselected dot; an out-of-range index leaves all dots
            // selected.
            view.setSelected(true);
        }
        if (selectPosition >= 0 && selectPosition < tabList.size()) {
            tabList.get(selectPosition).setSelected(false);
        }
    }
}
