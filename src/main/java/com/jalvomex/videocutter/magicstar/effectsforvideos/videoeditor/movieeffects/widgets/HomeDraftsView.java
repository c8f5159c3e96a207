/*
 * Shows two paged collections, project drafts and saved studio videos, behind a pair of tab
 * buttons over one ViewPager. Each collection is a list of pages, and each page is a list of
 * items. The two DraftsPageAdapters are built over the same list objects this view keeps, so
 * updateDraftsAndStudio refills those lists in place and then rebinds the pager. The type flag
 * records which tab is showing and decides the adapter and the dot count. The delete methods edit
 * the page at the pager's current index, and every adapter callback is forwarded to the
 * HomeDraftsListener set by the owner.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.R;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.activity.SysConfig;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.application.RightVideoApplication;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.utils.StudioInfoProvider;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets.adapters.DraftsPageAdapter;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.MediaClip;
import mobi.alriro.ffplayerlib.mementos.ProjectDraft;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class HomeDraftsView extends FrameLayout {
    private TextView draftText,studioText;
    private View draftButton,studioButton,draftSelect,studioSelect;
    private ViewPager viewPager;
    /**
     * Both adapters receive draftLists or studioLists by reference in iniView, so these two lists
     * must be changed in place and never reassigned.
     */
    private DraftsPageAdapter draftsPageAdapter;
    private DraftsPageAdapter studioPageAdapter;
    private View viewLine;
    //草稿列表
    private List<List<ProjectDraft>> draftLists = new ArrayList<>();
    //Studio列表
    private List<List<MediaClip>> studioLists = new ArrayList<>();
    //true代表Studio false代表草稿
    private boolean type = false;
    private HomeDraftsListener homeDraftsListener;
    private HomeDraftsTabStrip tabStrip;
    private Handler handler = new Handler();
    public HomeDraftsView(@NonNull Context context) {
        super(context);
        iniView();
    }

    public HomeDraftsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    /**
     * Runs from the constructor after the field initializers, so adapterListener, draftLists and
     * studioLists already exist when the adapters are built below.
     */
    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_new_home_drafts, this, true);
        draftButton = findViewById(R.id.btn_draft_layout);
        studioButton = findViewById(R.id.btn_studio_layout);

        viewLine = findViewById(R.id.text_draft_select_1);
        draftText = findViewById(R.id.text_draft);
        studioText = findViewById(R.id.text_studio);
        draftSelect = findViewById(R.id.text_draft_select_3);
        studioSelect = findViewById(R.id.text_draft_select_2);

        tabStrip = findViewById(R.id.home_drafts_tab_strip);
        viewPager = findViewById(R.id.view_pager);
        // On SysConfig.isChina both tab labels shrink to 13 sp.
        if (SysConfig.isChina){
            draftText.setTextSize(13);
            studioText.setTextSize(13);
        }
        // The pager is two thirds of the screen width tall: a 1080 px wide screen gives 1080 / 3.0
        // * 2.0 = 720 px, with a 5 dp top margin.
        int viewPagerHeight = (int) (ScreenInfoUtil.getScreenWidth(getContext()) / 3.0F * 2.0F);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,viewPagerHeight);
        params.topMargin = ScreenInfoUtil.dip2px(getContext(), 5);
        viewPager.setLayoutParams(params);
        // Choosing Drafts sets type to false and moves the colours, backgrounds and marker to the
        // draft side, then rebuilds the dots for the draft pages and attaches the draft adapter;
        // the Studio listener mirrors this.
        draftButton.setOnClickListener(v -> {
            type = false;
            draftText.setTextColor(Color.parseColor("#4A4A4A"));
            studioText.setTextColor(Color.parseColor("#BCBCBC"));
            draftButton.setBackgroundResource(R.drawable.shape_new_drafts);
            studioButton.setBackgroundResource(R.drawable.shape_new_drafts_pass);
            draftSelect.setVisibility(View.VISIBLE);
            studioSelect.setVisibility(View.INVISIBLE);
            showDraftWhiteDot(draftLists);
            // The adapter is bound after the dots are rebuilt; a newly set adapter starts the
            // pager on page 0, which matches the first dot that initialize marks.
            viewPager.setAdapter(draftsPageAdapter);
        });
        studioButton.setOnClickListener(v -> {
            type = true;
            draftText.setTextColor(Color.parseColor("#BCBCBC"));
            studioText.setTextColor(Color.parseColor("#4A4A4A"));
            draftButton.setBackgroundResource(R.drawable.shape_new_drafts_pass);
            studioButton.setBackgroundResource(R.drawable.shape_new_drafts);
            draftSelect.setVisibility(View.INVISIBLE);
            studioSelect.setVisibility(View.VISIBLE);
            showVideoWhiteDot(studioLists);
            viewPager.setAdapter(studioPageAdapter);
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int i, float v, int i2) {

            }

            // Keeps the dot strip in step with the page the user swipes to.
            @Override public void onPageSelected(int i) {
                tabStrip.selectTap(i);
            }

            @Override public void onPageScrollStateChanged(int i) {

            }
        });
        // Each adapter gets only its own collection, with null for the other, and a boolean
        // matching the type flag: true for Studio.
        studioPageAdapter = new DraftsPageAdapter(getContext(), null, studioLists, true);
        draftsPageAdapter = new DraftsPageAdapter(getContext(), draftLists, null, false);
        // Both adapters share one listener, which forwards to homeDraftsListener.
        draftsPageAdapter.setDraftsAdapterListener(adapterListener);
        studioPageAdapter.setDraftsAdapterListener(adapterListener);
        draftText.setTypeface(RightVideoApplication.TextFont);
        studioText.setTypeface(RightVideoApplication.TextFont);

    }

    /**
     * 更新页面
     */
    public void updateDraftsAndStudio(List<List<ProjectDraft>> drafts, List<List<MediaClip>> studios) {
        // Refilling in place keeps the adapters, which hold these same list objects, in step;
        // updateContent is then called on both before the pager is rebound.
        this.draftLists.clear();
        this.draftLists.addAll(drafts);
        this.studioLists.clear();
        this.studioLists.addAll(studios);
        studioPageAdapter.updateContent();
        draftsPageAdapter.updateContent();
        // With studio pages the Studio tab is shown, and the divider appears only when draft pages
        // exist too; with none, the view takes the draft look and hides the Studio tab.
        if (studioLists != null && studioLists.size() > 0) {
            viewLine.setVisibility(View.VISIBLE);
            studioButton.setVisibility(View.VISIBLE);
            if (draftLists != null && draftLists.size() > 0) {
                viewLine.setVisibility(View.VISIBLE);
            } else {
                viewLine.setVisibility(View.GONE);
            }
        } else {
            type = false;
            draftText.setTextColor(Color.parseColor("#4A4A4A"));
            studioText.setTextColor(Color.parseColor("#B0B0B0"));
            draftButton.setBackgroundResource(R.drawable.shape_new_drafts);
            studioButton.setBackgroundResource(R.drawable.shape_new_drafts_pass);
            viewLine.setVisibility(View.INVISIBLE);
            studioButton.setVisibility(View.INVISIBLE);
            draftSelect.setVisibility(View.VISIBLE);
            studioSelect.setVisibility(View.GONE);
        }

        // With no draft pages the view switches to Studio and hides the Drafts tab. This check
        // runs second, so when both collections are empty type ends up true and the empty studio
        // adapter is bound. When both have pages neither branch touches type, so the tab the user
        // last chose stays active.
        if (draftLists != null && draftLists.size() > 0) {

            draftButton.setVisibility(View.VISIBLE);
        } else {
            type = true;
            draftText.setTextColor(Color.parseColor("#B0B0B0"));
            studioText.setTextColor(Color.parseColor("#4A4A4A"));
            draftButton.setBackgroundResource(R.drawable.shape_new_drafts_pass);
            studioButton.setBackgroundResource(R.drawable.shape_new_drafts);
            viewLine.setVisibility(View.GONE);
            draftButton.setVisibility(View.GONE);
            studioSelect.setVisibility(View.VISIBLE);
            draftSelect.setVisibility(View.GONE);
        }


        // Binding after the visibility rules makes the pager and dots follow whichever tab those
        // rules left active.
        if (type) {
            showVideoWhiteDot(studioLists);
            viewPager.setAdapter(studioPageAdapter);
        } else {
            showDraftWhiteDot(draftLists);
            viewPager.setAdapter(draftsPageAdapter);
        }

    }

    /**
     * 删除一个Video就需要调用
     */
    public void delVideo(MediaClip mediaClip) {
        // The index is the pager's current page, so this expects the studio adapter to be bound.
        // The clip is removed from that page's list by equals, and only that page's RecyclerView
        // is refreshed.
        if (studioLists != null) {
            int viewPagerIndex = viewPager.getCurrentItem();
            if (viewPagerIndex < studioLists.size()) {
                studioLists.get(viewPagerIndex).remove(mediaClip);
                List<RecyclerView> studioRvList = studioPageAdapter.getRecyclerViews();
                if (studioRvList != null && viewPagerIndex < studioRvList.size()) {
                    RecyclerView rv = studioRvList.get(viewPagerIndex);
                    RecyclerView.Adapter rvAdapter = rv.getAdapter();
                    if (rvAdapter != null) {
                        rvAdapter.notifyDataSetChanged();
                    }
                }
            }

            // The Studio tab stays while any saved video is left. With none, the view falls back to
            // the drafts adapter.
            int videoCount = 0;
            // Counts clips over all pages: pages of 3 and 0 clips give 3, which keeps the Studio
            // tab.
            for (List<MediaClip> page : studioLists) {
                videoCount += page.size();
            }
            if (videoCount > 0) {
                viewLine.setVisibility(VISIBLE);
                studioButton.setVisibility(VISIBLE);
            } else {
                if (draftsPageAdapter != null) {
                    // the Drafts tab's own click selects it: flag, colours, marker, dots, adapter
                    draftButton.performClick();
                    // performClick runs the draft listener before returning, so these hide calls
                    // land after the draft tab is showing.
                    viewLine.setVisibility(INVISIBLE);
                    studioButton.setVisibility(INVISIBLE);
                }
            }
        }
    }

    /**
     * 删除一个Draft就需要调用
     */

    public void delDraft(ProjectDraft projectDraft) {
        // Mirrors delVideo for drafts: it edits the page at the pager's current index and
        // refreshes that page's list, but it doesn't hide the Drafts tab when the last draft goes.
        if (draftsPageAdapter != null) {
            int viewPagerIndex = viewPager.getCurrentItem();
            if (viewPagerIndex < draftLists.size()) {
                draftLists.get(viewPagerIndex).remove(projectDraft);
                List<RecyclerView> studioRvList = draftsPageAdapter.getRecyclerViews();
                if (studioRvList != null && viewPagerIndex < studioRvList.size()) {
                    RecyclerView rv = studioRvList.get(viewPagerIndex);
                    RecyclerView.Adapter rvAdapter = rv.getAdapter();
                    if (rvAdapter != null) {
                        rvAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Set by a field initializer, so it exists before the constructors call iniView. Each callback
     * is dropped while no HomeDraftsListener is set; onClickDelVideo and onClicDelBadDraft are
     * forwarded as onClickVideoDel and onClickBadDraft.
     */
    private DraftsPageAdapter.DraftsAdapterListener adapterListener = new DraftsPageAdapter.DraftsAdapterListener() {
        @Override
        public void onClickHomeDraftEdit(ProjectDraft projectDraft) {
            if (homeDraftsListener != null)
                homeDraftsListener.onClickDraftsEdit(projectDraft);
        }

        @Override
        public void onClickHomeDraftDel(ProjectDraft projectDraft,int type) {
            if (homeDraftsListener != null)
                homeDraftsListener.onClickDraftsDel(projectDraft,type);
        }

        @Override
        public void onClickShareVideo(MediaClip mediaClip,int type) {
            if (homeDraftsListener != null)
                homeDraftsListener.onClickShareVideo(mediaClip,type);
        }

        @Override
        public void onClickPlayVideo(MediaClip mediaClip) {
            if (homeDraftsListener != null)
                homeDraftsListener.onClickPlayVideo(mediaClip);
        }

        @Override
        public void onClickDelVideo(MediaClip mediaClip,StudioInfoProvider studioInfoProvider, List<MediaClip> mediaClipList) {
            if (homeDraftsListener != null)
                homeDraftsListener.onClickVideoDel(mediaClip ,studioInfoProvider, mediaClipList);
        }

        @Override
        public void onClicDelBadDraft(ProjectDraft projectDraft) {
            if (homeDraftsListener != null)
                homeDraftsListener.onClickBadDraft(projectDraft);
        }
    };


    /**
     * Can be set or replaced at any time, since adapterListener reads this field on each click.
     */
    public void setHomeDraftsListener(HomeDraftsListener homeDraftsListener) {
        this.homeDraftsListener = homeDraftsListener;
    }


    /**
     * Receives each action raised from a draft or studio item, with the adapter's type arguments
     * passed through unchanged.
     */
    public interface HomeDraftsListener {
        void onClickDraftsEdit(ProjectDraft projectDraft);

        void onClickDraftsDel(ProjectDraft projectDraft,int type);

        void onClickShareVideo(MediaClip mediaClip,int type);

        void onClickPlayVideo(MediaClip mediaClip);

        void onClickVideoDel(MediaClip mediaClip,StudioInfoProvider studioInfoProvider, List<MediaClip> mediaClipList);

        void onClickBadDraft(ProjectDraft projectDraft);
    }


    /**
     * The strip appears only for two or more pages, one dot per page: sizes [6, 2] show two dots.
     * If the second page is empty, as in [6, 0], it is rebuilt and hidden; a single page or null
     * also hides it.
     */
    private void showVideoWhiteDot(List<List<MediaClip>> dot) {
        if (dot != null && dot.size() > 1) {
            tabStrip.setVisibility(VISIBLE);
            tabStrip.initialize(dot.size());
            if (dot.get(1).size() < 1) {
                tabStrip.initialize(dot.size());
                tabStrip.setVisibility(View.INVISIBLE);
            }
        } else {
            tabStrip.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Same rule as showVideoWhiteDot, applied to draft pages.
     */
    private void showDraftWhiteDot(List<List<ProjectDraft>> dot) {
        if (dot != null && dot.size() > 1) {
            tabStrip.setVisibility(VISIBLE);
            tabStrip.initialize(dot.size());
            if (dot.get(1).size() < 1) {
                tabStrip.initialize(dot.size());
                tabStrip.setVisibility(View.INVISIBLE);
            }
        } else {
            tabStrip.setVisibility(View.INVISIBLE);
        }
    }
}
