/*
 * Binds sticker icons from a VideoStickerManager into a RecyclerView of fixed-height items, one
 * per resource index, and reports taps as AdapterView item clicks. Each created holder is kept in
 * holderList so clearAll can recycle the icon bitmaps.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.R;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.resources.VideoStickerManager;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.bitmap.BitmapLoader;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.alriro.lib.view.image.BorderImageView;

public class StickerSelectAdapter extends RecyclerView.Adapter<StickerSelectAdapter.SelectViewHolder> {

    private Context context;
    private VideoStickerManager stickrAssetsManager;
    AdapterView.OnItemClickListener listener;
    /**
     * Item height: 58dp converted to pixels, applied by each holder to its item view.
     */
    int actualHeight;
    private List<SelectViewHolder> holderList = new ArrayList<StickerSelectAdapter.SelectViewHolder>();

    public StickerSelectAdapter(Context context,
                                VideoStickerManager stickrAssetsManager) {
        this.context = context;
        this.stickrAssetsManager = stickrAssetsManager;
        actualHeight = ScreenInfoUtil.dip2px(context, 58);
    }

    @Override
    public SelectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_template_icon_item, parent, false);
        SelectViewHolder viewHolder = new SelectViewHolder(view);
        holderList.add(viewHolder);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(SelectViewHolder holder, final int position) {
        // Recycles the bitmap left from an earlier binding of this reused view first.
        BitmapLoader.recycleImageView(holder.img_icon);
        Bitmap res = stickrAssetsManager.getRes(position).getIconBitmap();
        holder.img_icon.setImageBitmap(res);

        // A click handler is attached only if a listener was set before binding. The position is
        // passed as both position and id, with a null parent.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(null, v, position, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Zero items when no manager was given.
        return stickrAssetsManager != null ? stickrAssetsManager.getCount() : 0;
    }

    /**
     * Recycles the icons of every holder created, then drops the list. No holders may be created
     * afterwards, because holderList is null.
     */
    public void clearAll() {
        for (int i = 0; i < holderList.size(); i++) {
            BitmapLoader.recycleImageView(holderList.get(i).img_icon);
        }
        holderList.clear();
        holderList = null;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.listener = listener;
    }

    public class SelectViewHolder extends RecyclerView.ViewHolder {
        public View frameLayout;
        public BorderImageView img_icon ;

        public SelectViewHolder(View itemView) {
            super(itemView);
            frameLayout = itemView.findViewById(R.id.FrameLayout1);
            img_icon = (BorderImageView) itemView.findViewById(R.id.img_icon);
            // Sets the item to the parent's width and actualHeight tall, replacing the inflated
            // layout's params.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, actualHeight));
        }
    }

}
