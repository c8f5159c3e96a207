/*
 * Shows an add button at position 0 followed by one icon per DIY sticker from
 * DiyStickerAssetsManager, so adapter position p maps to manager index p - 1. Clicks on icons,
 * delete buttons and the add button go to OnItemClickListener with adapter positions. removeData
 * converts the position back to a manager index before removing it and notifying. Sticker holders
 * are tracked so clearAll can recycle their icons, and afterwards the holder list is null.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.R;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.resources.DiyStickerAssetsManager;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.ImgStickerRes;
import mobi.alriro.lib.bitmap.BitmapLoader;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.alriro.lib.view.image.BorderImageView;

public class DiyStickerSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private DiyStickerAssetsManager stickrAssetsManager;
    /**
     * A 74 dp row height in pixels, applied to both holder types.
     */
    int actualHeight;
    private OnItemClickListener listener;
    private List<SelectViewHolder> holderList = new ArrayList<>();
    private static int SELECT_VIEW_HOLDER = 1;
    private static int ADD_BTN_HOLDER = 2;


    public DiyStickerSelectAdapter(Context context,DiyStickerAssetsManager stickrAssetsManager) {
        this.context = context;
        this.stickrAssetsManager = stickrAssetsManager;
        actualHeight = ScreenInfoUtil.dip2px(context, 74);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType yields only the two codes checked below, so one branch always runs.
        RecyclerView.ViewHolder viewHolder = null;
        if(viewType == SELECT_VIEW_HOLDER){
            View contentView = LayoutInflater.from(context).inflate(R.layout.view_diy_sticker_icon_item, parent,false);//自定义的布局
            viewHolder = new SelectViewHolder(contentView);
            holderList.add((SelectViewHolder) viewHolder);
        }else if(viewType == ADD_BTN_HOLDER){
            View contentView = LayoutInflater.from(context).inflate(R.layout.view_diy_add_icon_item, parent,false);
            viewHolder = new AddBtnHolder(contentView);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if(holder instanceof SelectViewHolder){
            final SelectViewHolder selectViewHolder = (SelectViewHolder)holder;
            BitmapLoader.recycleImageView(selectViewHolder.img_icon);
            // position 0 is the add button, so sticker entries are shifted by one
            Bitmap diyIconBitmap = ((ImgStickerRes)stickrAssetsManager.getRes(position - 1)).getDiyIconBitmap();
            selectViewHolder.img_icon.setImageBitmap(diyIconBitmap);
            // Listeners are attached at bind time, so a listener set later reaches only cells
            // bound after it.
            if(listener != null){
                selectViewHolder.fl_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is captured when the cell is bound, which is why removeData
                        // rebinds every item after a removal.
                        listener.onItemClick(position);
                    }
                });
                selectViewHolder.delBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemDelBtnClick(position);
                    }
                });
            }
        }else if(holder instanceof AddBtnHolder){
            AddBtnHolder addBtnHolder = (AddBtnHolder) holder;
            addBtnHolder.addBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        listener.onItemAddClick();
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the add button, whatever the sticker count.
        return position == 0 ? ADD_BTN_HOLDER : SELECT_VIEW_HOLDER;
    }

    @Override
    public int getItemCount() {
        // With no manager the list holds the add button alone; three stickers give four items.
        return stickrAssetsManager != null ? stickrAssetsManager.getCount() + 1 : 1;
    }

    public void clearAll() {
        for (int i = 0; i < holderList.size(); i++) {
            BitmapLoader.recycleImageView(holderList.get(i).img_icon);
        }
        holderList.clear();
        // The list is nulled, not only emptied, so clearAll must be the last call before the
        // adapter is discarded; creating a sticker holder after it would reach a null list.
        holderList = null;
    }

    public class SelectViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout fl_icon;
        public BorderImageView img_icon;
        public FrameLayout delBtn;

        public SelectViewHolder(View itemView) {
            super(itemView);
            fl_icon = (FrameLayout) itemView.findViewById(R.id.fl_icon);
            img_icon = (BorderImageView) itemView.findViewById(R.id.img_icon);
            delBtn = (FrameLayout)itemView.findViewById(R.id.btn_del_item);
            // Rows get full width and the fixed height, whatever the inflated layout declares.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, actualHeight));
        }
    }

    public class AddBtnHolder extends RecyclerView.ViewHolder{
        private View addBtn;
        public AddBtnHolder(View itemView) {
            super(itemView);
            addBtn = itemView.findViewById(R.id.FrameLayout1);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, actualHeight));
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
        void onItemDelBtnClick(int position);
        void onItemAddClick();
    }

    /**
     * Takes an adapter position, so position 3 removes manager entry 2. Every remaining item, the
     * add button included, is then rebound so each click listener captures its new position.
     */
    public void removeData(int position) {
        stickrAssetsManager.removeRes(position - 1);
        notifyItemRemoved(position);
        notifyItemRangeChanged(0, stickrAssetsManager.getCount() + 1);
    }
}
