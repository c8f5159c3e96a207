/*
 * Supplies a ViewPager with one non-scrolling three-column grid per page, each grid driven by its
 * own DraftsAdapter over one sublist of drafts or of saved videos. updateContent must run before
 * the pager asks for pages, because instantiateItem only returns grids that updateContent built.
 * Calling updateContent again rebuilds every grid. Clicks from all grids are forwarded to one
 * DraftsAdapterListener, with the invalid-draft callback routed to onClicDelBadDraft.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.utils.StudioInfoProvider;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.MediaClip;
import mobi.alriro.ffplayerlib.mementos.ProjectDraft;

public class DraftsPageAdapter extends PagerAdapter {

    private Context context = null;
    private List<List<ProjectDraft>> draftLists;
    private List<List<MediaClip>> studioLists;
    private List<RecyclerView> recyclerViews;
    /**
     * Decides whether updateContent, addRecyclerView and getCount read studioLists or draftLists;
     * the other list is not read.
     */
    private boolean isStudioType = false;
    private DraftsAdapterListener draftsAdapterListener;

    public DraftsPageAdapter(Context context, List<List<ProjectDraft>> draftLists, List<List<MediaClip>> studioLists, boolean isStudioType) {
        this.draftLists = draftLists;
        this.context = context;
        this.studioLists = studioLists;
        this.isStudioType = isStudioType;
        recyclerViews = new ArrayList<>();
    }

    /**
     * Recreates one grid per sublist after clearing the old ones. The earlier RecyclerViews are
     * dropped from the list here but are not removed from any container.
     */
    public void updateContent() {
        recyclerViews.clear();
        if (isStudioType) {
            for (int i = 0; i < studioLists.size(); i++) {
                addRecyclerView(i);
            }
        } else {
            for (int i = 0; i < draftLists.size(); i++) {
                addRecyclerView(i);
            }
        }
    }

    private void addRecyclerView(int position) {
        RecyclerView recyclerView = new RecyclerView(context);
        // Three columns per row. The grid sits inside a pager page, so vertical scrolling is
        // turned off. Exceptions during child layout are caught and printed instead of
        // propagating, and predictive item animations are disabled.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }

            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView.setLayoutManager(gridLayoutManager);
        DraftsAdapter draftsAdapter;
        if (isStudioType) {
            // Only the first draft page asks its adapter to try showing an ad; video pages never
            // do.
            draftsAdapter = new DraftsAdapter(context, gridLayoutManager, null, studioLists.get(position), false);
        } else {
            draftsAdapter = new DraftsAdapter(context, gridLayoutManager, draftLists.get(position), null, position == 0);
        }
        recyclerView.setAdapter(draftsAdapter);
        recyclerViews.add(recyclerView);
        // Each callback checks the outer listener at click time, so setDraftsAdapterListener may
        // be called after updateContent.
        draftsAdapter.setHomeAdapterListener(new DraftsAdapter.HomeAdapterListener() {
            @Override
            public void onClickFromHeader(View view) {
            }

            @Override
            public void onUpdateDatas() {
            }

            @Override
            public void onClickDraftEdit(ProjectDraft draft) {
                if (draftsAdapterListener != null) {
                    draftsAdapterListener.onClickHomeDraftEdit(draft);
                }
            }

            @Override
            public void onClickDraftDel(ProjectDraft draft, int position) {
                if (draftsAdapterListener != null) {
                    draftsAdapterListener.onClickHomeDraftDel(draft, position);
                }
            }

            @Override
            public void onClickVideoShare(MediaClip info, int position) {
                if (draftsAdapterListener != null) {
                    draftsAdapterListener.onClickShareVideo(info, position);
                }
            }

            @Override
            public void onClickPlayVideo(MediaClip mediaClip) {
                if (draftsAdapterListener != null) {
                    draftsAdapterListener.onClickPlayVideo(mediaClip);
                }
            }

            @Override
            public void onClickVideoDel(MediaClip mediaClip, StudioInfoProvider infoProvider, List<MediaClip> studioLists) {
                if (draftsAdapterListener != null) {
                    draftsAdapterListener.onClickDelVideo(mediaClip, infoProvider, studioLists);
                }
            }

            @Override
            public void onClickInvalidDraft(ProjectDraft draft) {
                if (draftsAdapterListener != null) {
                    draftsAdapterListener.onClicDelBadDraft(draft);
                }
            }

            // Damaged-draft taps end here and do not reach the outer listener.
            @Override
            public void onClickDamageDraft(ProjectDraft draft) {
            }
        });
    }

    @Override
    public int getCount() {
        int returnCount = 0;
        if (isStudioType) {
            returnCount = studioLists.size();
        } else {
            returnCount = draftLists.size();
        }
        return returnCount;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Skips removal when the position is beyond the grids from the latest updateContent, for
        // example after a rebuild with fewer pages.
        if (position <= recyclerViews.size() - 1) {
            container.removeView(recyclerViews.get(position));
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The RecyclerView itself is returned as the page key, which isViewFromObject compares by
        // identity.
        RecyclerView recyclerView = recyclerViews.get(position);
        recyclerView.setLayoutParams(params);
        container.addView(recyclerView);
        return recyclerView;
    }


    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    /**
     * Returns the internal list itself, so its contents change on the next updateContent.
     */
    public List<RecyclerView> getRecyclerViews() {
        return recyclerViews;
    }

    public void setDraftsAdapterListener(DraftsAdapterListener draftsAdapterListener) {
        this.draftsAdapterListener = draftsAdapterListener;
    }

    public interface DraftsAdapterListener {
        void onClickHomeDraftEdit(ProjectDraft draft);

        void onClickHomeDraftDel(ProjectDraft draft, int position);

        void onClickShareVideo(MediaClip info, int position);

        void onClickPlayVideo(MediaClip mediaClip);

        void onClickDelVideo(MediaClip mediaClip, StudioInfoProvider infoProvider, List<MediaClip> studioLists);

        void onClicDelBadDraft(ProjectDraft draft);
    }
}
