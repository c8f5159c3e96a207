/*
 * Lists background resources from the BgImageManager singleton, one cell each with an icon, a
 * name, a coloured title chip and lock, selection and new markers. The selected index is a static
 * field, so every instance shares it and it outlives the adapter until resetPos sets it back to 0.
 * Tapping an icon moves the selection, reports the resource to OnClickResListener and rebinds the
 * old and new cells. Each created holder is kept so release can run recycleImageView on all their
 * icons.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.R;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.application.RightVideoApplication;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.resources.BgImageManager;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.lib.bitmap.BitmapLoader;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.buy.BuyMaterial;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class BgAdapter extends RecyclerView.Adapter<BgAdapter.BgHolder> {

    private BgImageManager bgManager;
    private Context context;
    /**
     * setseletPos treats -1 as no selection, and with it no cell shows the mask.
     */
    public static int seletPos = 0;
    private OnClickResListener bgListener;
    private List<BgHolder> holderList;

    public BgAdapter(Context context) {
        this.context = context;
        bgManager = BgImageManager.getInstance(context);
        holderList = new ArrayList<>();
    }

    @Override
    public BgHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The item is inflated without a parent, so its layout params are replaced here with wrap
        // width and the list's full height.
        View view = inflater.inflate(R.layout.item_bg_list, null, true);
        view.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.MATCH_PARENT));
        BgHolder bgHolder = new BgHolder(view);
        // The list only grows as holders are created, until release clears it.
        holderList.add(bgHolder);
        return bgHolder;
    }

    @Override
    public void onBindViewHolder(BgHolder holder, int position) {
        final WBRes backgroundRes = bgManager.getRes(position);

        // A final copy of the position for the click listener below to capture.
        final int postion = position;
        // Holders are reused for other positions, so the previous image is cleared before
        // rebinding.
        BitmapLoader.recycleImageView(holder.image);
        holder.name.setText(backgroundRes.getName());
        holder.name.setTypeface(RightVideoApplication.TextFont);
        // Resources without a cached icon fall back to their local image, and the cast expects
        // every entry from the manager to be a BackgroundRes.
        if (backgroundRes.getIconBitmap() == null){
            holder.image.setImageBitmap(setIconBitmap((BackgroundRes) backgroundRes));
        }else {
            Bitmap iconBitmap = backgroundRes.getIconBitmap();
            holder.image.setImageBitmap(iconBitmap);
        }

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener a tap changes nothing.
                if (bgListener != null) {
                    int seletPos_last = seletPos;
                    seletPos = postion;
                    bgListener.onClick(backgroundRes, false);
                    // Both cells are rebound so the mask leaves the old cell and appears on the
                    // new one; tapping the selected cell rebinds it twice.
                    notifyItemChanged(seletPos_last);
                    notifyItemChanged(postion);
                }
            }
        });
        // Items with a BuyMaterial show the marker and a chip in the resource's colour, with
        // isLook choosing the marker image. Others hide the marker with INVISIBLE, which keeps its
        // space, and get a fixed grey chip.
        if(backgroundRes.getBuyMaterial() != null){
            holder.watchAd.setVisibility(View.VISIBLE);
            BuyMaterial buyMaterial = backgroundRes.getBuyMaterial();
            GradientDrawable top = new GradientDrawable();
            top.setColor(backgroundRes.getColorIcon());
            top.setCornerRadius(ScreenInfoUtil.dip2px(context, 3.5f));
            holder.textBgView.setBackground(top);
            if(buyMaterial.isLook()){
                holder.watchAd.setImageDrawable(context.getResources().getDrawable(R.mipmap.img_magoad_icon));
            }else{
                holder.watchAd.setImageDrawable(context.getResources().getDrawable(R.mipmap.img_magoad_seen_icon));
            }
        }else{
            holder.watchAd.setVisibility(View.INVISIBLE);
            GradientDrawable top = new GradientDrawable();
            top.setColor(Color.parseColor("#e0e0e0"));
            top.setCornerRadius(ScreenInfoUtil.dip2px(context, 3.5f));
            holder.textBgView.setBackground(top);
        }
        if (position == seletPos) {
            holder.mask.setVisibility(View.VISIBLE);
        }else {
            holder.mask.setVisibility(View.INVISIBLE);
        }
        if(backgroundRes.getIsNewValue()){
            holder.newItemView.setVisibility(View.VISIBLE);
        }else{
            holder.newItemView.setVisibility(View.GONE);
        }
    }

    public Bitmap setIconBitmap(BackgroundRes backgroundRes){
        return backgroundRes.getLocalImageBitmap();
    }

    /**
     * A -1 on either side skips that notify, so passing -1 clears the highlight without rebinding
     * a position that does not exist.
     */
    public void setseletPos(int pos){
        int tmp = seletPos;
        seletPos = pos;
        if(tmp != -1){
            notifyItemChanged(tmp);
        }
        if(pos != -1){
            notifyItemChanged(pos);
        }
    }
     /**
      * Crops the top-left square whose side is the shorter edge; a 400x300 bitmap yields the
      * 300x300 region starting at (0,0).
      */
     public Bitmap getLocalImageBitmap(Bitmap temp){
        int width = temp.getWidth();
        int height = temp.getHeight();
        int min = Math.min(width,height);
         return Bitmap.createBitmap(temp,0,0,min,min);
     }

    @Override
    public int getItemCount() {
        return bgManager.getCount();
    }

    public void setBgListener(OnClickResListener bgListener) {
        this.bgListener = bgListener;
    }

    /**
     * Runs recycleImageView on every holder created so far, then forgets them.
     */
    public void release() {
        for (BgHolder holder : holderList){
            BitmapLoader.recycleImageView(holder.image);
        }
        holderList.clear();
    }

    /**
     * Because the field is static, this resets the selection for every instance.
     */
    public static void resetPos(){
        seletPos = 0;
    }

    public class BgHolder extends RecyclerView.ViewHolder {
        CircleImageView image;
        ImageView mask;
        TextView name;
        View newItemView;
        ImageView watchAd;
        View textBgView;

        public BgHolder(View itemView) {
            super(itemView);
            image = (CircleImageView) itemView.findViewById(R.id.icon_img);
            // The clip shape is set once per holder, because every cell uses the same layout.
            image.setClipOutLines(true);
            image.setClipRadius(ScreenInfoUtil.dip2px(context,2f));
            mask = (ImageView) itemView.findViewById(R.id.mask_img);
            watchAd = (ImageView)itemView.findViewById(R.id.lock_watch_ad);
            textBgView = itemView.findViewById(R.id.bg_item_title_bg);
            name = (TextView) itemView.findViewById(R.id.bg_name);
            newItemView = itemView.findViewById(R.id.bg_red_dot_layout);
        }
    }

}
