/*
 * Fills one grid page with square cells that show either saved project drafts or exported videos,
 * plus an optional trailing ad cell in draft mode. The constructor picks the mode from which list
 * is non-null, and getItemCount and getItemViewType derive the cells from that mode.
 * onBindViewHolder fills each cell with a duration, a selection state and a thumbnail that loads
 * asynchronously. Tapping a cell toggles one shared selection, which swaps the duration for a row
 * of action buttons; button taps and problem drafts are reported through HomeAdapterListener.
 * Every holder created is recorded, so a late thumbnail can be routed to whichever holder shows
 * its position by then.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.R;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.activity.SysConfig;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.application.RightVideoApplication;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.utils.IconBitmapPool;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.utils.StudioInfoProvider;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import mobi.alriro.ffplayerlib.core.MediaClip;
import mobi.alriro.ffplayerlib.image.BitmapCache;
import mobi.alriro.ffplayerlib.mementos.ProjectDraft;
import mobi.alriro.ffplayerlib.mementos.ProjectMemento;
import mobi.alriro.ffplayerlib.player.PlayerSettings;
import mobi.alriro.lib.sysutillib.NetworkUtil;
import mobi.alriro.lib.sysutillib.ScreenUtil;

/**
 * The adapter keeps references to the lists given to its constructor and reads them on every count
 * and bind, so edits the caller makes to those lists take effect after a notify call.
 */
public class DraftsAdapter extends RecyclerView.Adapter {

    /**
     * View type codes used by getItemViewType and onCreateViewHolder; onCreateViewHolder builds
     * holders for DRAFT_HOLDER, AD_HOLDER and STUDIO_HOLDER.
     */
    private static final int DRAFT_HOLDER = 1;
    private static final int AD_HOLDER = 2;
    private static final int STUDIO_HOLDER = 3;
    private static final int PLACE_HOLDER = 4;

    private HomeAdapterListener homeAdapterListener;

    private Context context;
    private List<ProjectDraft> drafts = null;
    private List<MediaClip> studioLists = null;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * When true and in draft mode, getItemCount adds one cell after the drafts and getItemViewType
     * maps that last position to AD_HOLDER. Only callShowAd (to false) and createAdHolder (to
     * true) change it.
     */
    private boolean isLoadAd = false;
    //记录点击的草稿位置
    private int selectDraftPosition = -1;
    //1：草稿，3：已保存的视频
    private int type = 1;
    /**
     * Built once in the constructor and handed to the listener with every video delete callback.
     */
    private StudioInfoProvider studioInfoProvider;
    private AdHolder adHolder;
    /**
     * Both formatters use GMT so a duration in milliseconds prints as elapsed time and not as a
     * local clock time: 75,000 ms prints as 01:15 with formatter, and 3,661,000 ms prints as
     * 01:01:01 with bigFormatter.
     */
    private SimpleDateFormat formatter;
    private SimpleDateFormat bigFormatter;
    //记录所有的工程 holder
    private List<RecyclerView.ViewHolder> viewHolderList;

    /**
     * trips is the saved-video list. If both lists are passed, video mode wins because its check
     * runs second. The isLoadAd argument only decides whether callShowAd runs here; it is not
     * stored.
     */
    public DraftsAdapter(Context context, RecyclerView.LayoutManager layoutManager, List<ProjectDraft> drafts, List<MediaClip> trips, boolean isLoadAd) {
        this.context = context;
        this.drafts = drafts;
        this.studioLists = trips;
        this.layoutManager = layoutManager;
        formatter = new SimpleDateFormat("mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        bigFormatter = new SimpleDateFormat("HH:mm:ss");
        bigFormatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        viewHolderList = new ArrayList<>();

        if (drafts != null) {
            type = 1;
        }
        if (trips != null) {
            type = 3;
        }

        studioInfoProvider = new StudioInfoProvider(context);
        if (isLoadAd) {
            callShowAd();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // All ad positions share one AdHolder, which is created lazily here or replaced by
        // createAdHolder. Draft and video cells inflate the same layout and differ only in which
        // controls their holder wires up. Each new draft or video holder is added to
        // viewHolderList, which the position lookups search; this adapter never removes entries
        // from it.
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == DRAFT_HOLDER) {
            View convertView = View.inflate(context, R.layout.item_activity_home_draft, null);
            viewHolder = new DraftHolder(convertView);
            viewHolderList.add(viewHolder);
        } else if (viewType == AD_HOLDER) {
            if (adHolder == null) {
                FrameLayout adContainer = new FrameLayout(context);
                adHolder = new AdHolder(adContainer);
            }
            viewHolder = adHolder;
        } else if (viewType == STUDIO_HOLDER) {
            View convertView = View.inflate(context, R.layout.item_activity_home_draft, null);
            viewHolder = new StudioHolder(convertView);
            viewHolderList.add(viewHolder);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof DraftHolder) {
            final DraftHolder draftHolder = (DraftHolder) holder;
            // The position is also the index into drafts. The ad cell never reaches this branch
            // because it is bound with an AdHolder.
            final ProjectDraft draft = drafts.get(position);

            if (draft == null) {
                return;
            }

            long time = draft.getTime();
            // Durations above one hour (3,600,000 ms) need the hour field; shorter ones show only
            // minutes and seconds.
            if (time > 3600000) {
                draftHolder.time.setText(bigFormatter.format(time));
            } else {
                draftHolder.time.setText(formatter.format(time));
            }

            //设置点击事件
            draftHolder.itemView.setOnClickListener(view -> {
                // A damaged draft goes to onClickDamageDraft, and a draft whose current memento
                // fails checkValid goes to onClickInvalidDraft. Only a usable draft toggles
                // selection. Selecting a new cell rebinds both the previous cell and the new one,
                // so just one cell shows its buttons; tapping the selected cell again resets the
                // selection to -1.
                if (!draft.checkDamage()) {
                    if (draft.getNowMemento().checkValid()) {
                        if (selectDraftPosition != position) {
                            int oldPos = selectDraftPosition;
                            selectDraftPosition = position;
                            notifyItemChanged(oldPos);
                            notifyItemChanged(selectDraftPosition);
                        } else {
                            selectDraftPosition = -1;
                            notifyItemChanged(position);
                        }
                    } else {
                        if (homeAdapterListener != null) {
                            homeAdapterListener.onClickInvalidDraft(draft);
                        }
                    }
                } else {
                    if (homeAdapterListener != null) {
                        homeAdapterListener.onClickDamageDraft(draft);
                    }
                }
            });

            //设置草稿 不同状态的显示
            if (selectDraftPosition == position) {
                // Holders are reused across positions, so both branches must set all three views.
                // The selected cell shows its edit and delete row and hides the duration and its
                // shadow; every other cell shows the reverse.
                draftHolder.operateLayout.setVisibility(View.VISIBLE);
                draftHolder.time.setVisibility(View.GONE);
                draftHolder.shadowView.setVisibility(View.GONE);
            } else {
                draftHolder.operateLayout.setVisibility(View.GONE);
                draftHolder.time.setVisibility(View.VISIBLE);
                draftHolder.shadowView.setVisibility(View.VISIBLE);
            }

            //编辑按钮事件
            draftHolder.editButton.setOnClickListener(view -> homeAdapterListener.onClickDraftEdit(draft));

            //删除按钮事件
            draftHolder.delButton.setOnClickListener(view -> homeAdapterListener.onClickDraftDel(draft, position));

            // The thumbnail may arrive after this holder has been rebound to another position;
            // buildDraftIcon handles that case.
            buildDraftIcon(draft, draftHolder, position);
        } else if (holder instanceof StudioHolder) {
            final StudioHolder studioHolder = (StudioHolder) holder;
            // In video mode every position is a saved clip, with no ad cell and no damage or
            // validity check.
            final MediaClip studioInfo = studioLists.get(position);

            long time = studioInfo.getDuration();
            if (time > 3600000) {
                studioHolder.time.setText(bigFormatter.format(time));
            } else {
                studioHolder.time.setText(formatter.format(time));
            }

            //设置点击事件
            studioHolder.itemView.setOnClickListener(view -> {
                // Same single-selection toggle as for draft cells, without the validity checks.
                if (selectDraftPosition != position) {
                    int oldPos = selectDraftPosition;
                    selectDraftPosition = position;
                    notifyItemChanged(oldPos);
                    notifyItemChanged(selectDraftPosition);
                } else {
                    selectDraftPosition = -1;
                    notifyItemChanged(position);
                }
            });

            //设置草稿 不同状态的显示
            if (selectDraftPosition == position) {
                // The selected video shows its play, share and delete row in place of the
                // duration.
                studioHolder.saveOperateLayout.setVisibility(View.VISIBLE);
                studioHolder.time.setVisibility(View.GONE);
                studioHolder.shadowView.setVisibility(View.GONE);
            } else {
                studioHolder.saveOperateLayout.setVisibility(View.GONE);
                studioHolder.time.setVisibility(View.VISIBLE);
                studioHolder.shadowView.setVisibility(View.VISIBLE);
            }
            //删除按钮事件
            studioHolder.sDelButton.setOnClickListener(view -> homeAdapterListener.onClickVideoDel(studioInfo, studioInfoProvider, studioLists));

            //分享按钮事件
            studioHolder.shapeButton.setOnClickListener(view -> homeAdapterListener.onClickVideoShare(studioInfo, position));

            //播放事件
            studioHolder.playButton.setOnClickListener(view -> homeAdapterListener.onClickPlayVideo(studioInfo));
            // The thumbnail is requested by file path. Its callback may run after this holder has
            // been recycled, which is why it carries its own position lookup.
            BitmapCache.getInstance().requestBitmap(PlayerSettings.context, studioInfo.getPath(), new BitmapCache.OnCropFinishListener() {
                //查找当前位置上显示的 holder
                private StudioHolder findHolderByPosition() {
                    StudioHolder holder = null;
                    // Asks the layout manager which view it currently shows at this bind's
                    // position, then finds the recorded holder that owns that view. Returns null
                    // when the position is out of range or off screen, or when the lookup throws.
                    if (layoutManager != null && position >= 0 && position < getItemCount()) {
                        synchronized (layoutManager) {
                            View v = null;
                            try {
                                v = layoutManager.findViewByPosition(position);
                                synchronized (viewHolderList) {
                                    for (RecyclerView.ViewHolder hd : viewHolderList) {
                                        if (hd.itemView == v && hd instanceof StudioHolder) {
                                            holder = (StudioHolder) hd;
                                            break;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    return holder;
                }

                @Override
                public void onBitmapCropFinish(Bitmap oldbitmap, boolean fromMemory) {
                    if (oldbitmap == null || oldbitmap.isRecycled()) {
                        return;
                    }
                    // A memory hit is applied straight to the holder captured by this bind.
                    // Otherwise the bitmap goes to whichever StudioHolder now shows the position,
                    // falling back to the captured holder when none is found.
                    if (fromMemory) {
                        studioHolder.draftIcon.setImageBitmap(oldbitmap);
                        return;
                    } else {
                        StudioHolder holderfinded = findHolderByPosition();
                        if (holderfinded != null) {
                            holderfinded.draftIcon.setImageBitmap(oldbitmap);
                            return;
                        }
                    }
                    studioHolder.draftIcon.setImageBitmap(oldbitmap);
                }
            });
        }

        //设置ItemView的width和height
        if (holder instanceof DraftHolder || holder instanceof AdHolder || holder instanceof StudioHolder) {
            // Each cell is square, one third of the screen width minus 20dp. For example, if
            // dip2px returns 60 on a 1080-pixel-wide screen, each cell is (1080 − 60) / 3 = 340
            // pixels on a side.
            int width = (ScreenUtil.getScreenWidth(context) - ScreenUtil.dip2px(context, 20)) / 3;
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, width);
            holder.itemView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Maps a position to the DraftHolder whose itemView the layout manager currently shows there.
     * This lets an asynchronous thumbnail land on the cell that displays that draft now, and not
     * on a holder recycled to another position. Returns null when there is no layout manager, when
     * the position is out of range or not laid out, or when the lookup throws.
     */
    private DraftHolder findHolderByPosition(int position) {
        DraftHolder holder = null;
        if (layoutManager != null && position >= 0 && position < getItemCount()) {
            synchronized (layoutManager) {
                View v = null;
                try {
                    v = layoutManager.findViewByPosition(position);
                    synchronized (viewHolderList) {
                        for (RecyclerView.ViewHolder hd : viewHolderList) {
                            if (hd.itemView == v && hd instanceof DraftHolder) {
                                holder = (DraftHolder) hd;
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return holder;
    }

    /**
     * Picks the thumbnail source from the draft's current memento: a frame of the first video via
     * BitmapCache, otherwise the first picture's URI via IconBitmapPool. If neither exists, the
     * icon is left unchanged. Damaged drafts and invalid mementos get the missing-draft image
     * instead.
     */
    private void buildDraftIcon(ProjectDraft draft, final DraftHolder draftHolder, final int position) {
        if (!draft.checkDamage()) {
            ProjectMemento memento = draft.getNowMemento();
            if (memento.checkValid()) {
                String videoPath = memento.firstVideoPath();
                if (videoPath != null) {
                    //内存中已有图片时直接显示，否则显示到当前位置的 holder 上
                    BitmapCache.getInstance().requestBitmap(PlayerSettings.context, videoPath, (bitmap1, fromMemory) -> {
                        if (bitmap1 == null || bitmap1.isRecycled()) {
                            return;
                        }
                        if (fromMemory) {
                            draftHolder.draftIcon.setImageBitmap(bitmap1);
                        } else {
                            DraftHolder holder = findHolderByPosition(position);
                            if (holder != null) {
                                holder.draftIcon.setImageBitmap(bitmap1);
                            } else {
                                draftHolder.draftIcon.setImageBitmap(bitmap1);
                            }
                        }
                    });
                } else {
                    String imageUri = memento.firstPicUriPath();
                    if (imageUri != null) {
                        // This callback has no memory-hit flag, so it always looks up the holder
                        // currently showing the position before falling back to the captured one.
                        IconBitmapPool.getSingleton().getBitmap(context, Uri.parse(imageUri), bitmap -> {
                            if (bitmap != null && !bitmap.isRecycled()) {
                                DraftHolder holder = findHolderByPosition(position);
                                if (holder != null) {
                                    holder.draftIcon.setImageBitmap(bitmap);
                                } else {
                                    draftHolder.draftIcon.setImageBitmap(bitmap);
                                }
                            }
                        });
                    }
                }
            } else {
                draftHolder.draftIcon.setImageResource(R.mipmap.img_home_draft_miss);
            }
        } else {
            draftHolder.draftIcon.setImageResource(R.mipmap.img_home_draft_miss);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // In draft mode with the ad on, every position from drafts.size() upward is the ad. With 4
        // drafts, positions 0 to 3 are drafts and position 4 is the ad. Video mode maps every
        // position to STUDIO_HOLDER.
        int returnType = 0;
        if (type == 1) {
            if (isLoadAd) {
                if (position >= drafts.size()) {
                    returnType = AD_HOLDER;
                } else {
                    returnType = DRAFT_HOLDER;
                }
            } else {
                returnType = DRAFT_HOLDER;
            }
        } else if (type == 3) {
            returnType = STUDIO_HOLDER;
        }
        return returnType;
    }

    @Override
    public int getItemCount() {
        // Draft mode counts the drafts plus one for the ad when isLoadAd is set; video mode counts
        // the saved clips.
        int returnCount = 0;
        if (type == 1) {
            if (isLoadAd) {
                returnCount = drafts.size() + 1;
            } else {
                returnCount = drafts.size();
            }
        } else if (type == 3) {
            returnCount = studioLists.size();
        }
        return returnCount;
    }

    /**
     * Without a network connection the ad cell is switched off. With one, SysConfig.isChina picks
     * which loader runs.
     */
    public void callShowAd() {
        if (NetworkUtil.isConnected(context)) {
            if (SysConfig.isChina) {
                loadAdmobNormalAd();
            } else {
                loadFacebookNativeAd();
            }
        } else {
            isLoadAd = false;
        }
    }

    /**
     * Replaces the shared ad holder with a fresh container that holds adView, turns the ad cell
     * on, and rebinds the whole grid so the extra position appears.
     */
    private void createAdHolder(View adView) {
        FrameLayout adContainer = new FrameLayout(context);
        adHolder = new AdHolder(adContainer);
        if (adView != null) {
            adContainer.addView(adView);
        }
        isLoadAd = true;
        notifyDataSetChanged();
    }

    /**
     * Facebook nativeAD
     */
    private void loadFacebookNativeAd() {
    }

    /**
     * Admob nativeAd
     */
    private void loadAdmobNormalAd() {
    }

    /**
     * Must be set before any edit, delete, share or play button is tapped, because those handlers
     * call it without a null check.
     */
    public void setHomeAdapterListener(HomeAdapterListener homeAdapterListener) {
        this.homeAdapterListener = homeAdapterListener;
    }

    /**
     * Wraps a bare FrameLayout. The ad view, if any, sits in that container and is not bound per
     * position.
     */
    private class AdHolder extends RecyclerView.ViewHolder {

        public AdHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Draft and video cells share one layout; this holder hides the save row used by video cells
     * and wires the edit and delete controls.
     */
    private class DraftHolder extends RecyclerView.ViewHolder {

        CircleImageView draftIcon;
        View saveOperateLayout;
        View editButton;
        View delButton;
        View operateLayout;
        TextView time;
        View shadowView;

        public DraftHolder(View itemView) {
            super(itemView);
            draftIcon = (CircleImageView) findViewById(R.id.draft_icon);
            draftIcon.setClipOutLines(true);
            draftIcon.setClipRadius(ScreenUtil.dip2px(context, 2));
            operateLayout = findViewById(R.id.operate_layout);
            saveOperateLayout = findViewById(R.id.save_operate_layout);
            editButton = findViewById(R.id.btn_draft_edit);
            delButton = findViewById(R.id.btn_draft_del);
            time = (TextView) findViewById(R.id.draft_time_txt);
            time.setTypeface(RightVideoApplication.TextFont);
            saveOperateLayout.setVisibility(View.GONE);
            shadowView = findViewById(R.id.time_shadow_bg);
        }

        private View findViewById(int id) {
            return itemView.findViewById(id);
        }
    }

    /**
     * Uses the same layout as DraftHolder but hides the draft operate row. Its save row is shown
     * or hidden on each bind by selection.
     */
    private class StudioHolder extends RecyclerView.ViewHolder {

        CircleImageView draftIcon;
        View saveOperateLayout;
        View sDelButton;
        View shapeButton;
        View playButton;
        View operateLayout;
        TextView time;
        View shadowView;

        public StudioHolder(View itemView) {
            super(itemView);
            draftIcon = (CircleImageView) findViewById(R.id.draft_icon);
            draftIcon.setClipOutLines(true);
            draftIcon.setClipRadius(ScreenUtil.dip2px(context, 2));
            operateLayout = findViewById(R.id.operate_layout);
            saveOperateLayout = findViewById(R.id.save_operate_layout);
            sDelButton = findViewById(R.id.btn_draft_del_s);
            shapeButton = findViewById(R.id.btn_draft_share);
            playButton = findViewById(R.id.image_draft_play);
            time = (TextView) findViewById(R.id.draft_time_txt);
            time.setTypeface(RightVideoApplication.TextFont);
            operateLayout.setVisibility(View.GONE);
            shadowView = findViewById(R.id.time_shadow_bg);
        }

        private View findViewById(int id) {
            return itemView.findViewById(id);
        }
    }

    /**
     * onClickVideoDel receives the adapter's own provider and the same list object the adapter
     * displays from.
     */
    public interface HomeAdapterListener {
        void onClickFromHeader(View view);

        void onUpdateDatas();

        void onClickDraftEdit(ProjectDraft draft);

        void onClickDraftDel(ProjectDraft draft, int position);

        void onClickVideoShare(MediaClip info, int position);

        void onClickPlayVideo(MediaClip mediaClip);

        void onClickVideoDel(MediaClip mediaClip, StudioInfoProvider infoProvider, List<MediaClip> studioLists);

        void onClickInvalidDraft(ProjectDraft draft);

        void onClickDamageDraft(ProjectDraft draft);
    }
}
