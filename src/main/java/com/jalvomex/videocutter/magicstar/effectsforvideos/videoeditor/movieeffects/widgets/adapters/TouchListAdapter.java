/*
 * Lists effect resources from a WBManager in a RecyclerView and builds each row's preview from one
 * shared icon image read from external storage. When type is true, previews come from
 * IconBitmapPool using the icon and the FilterRes GPU filter type. Otherwise the resource icon is
 * screen-blended asynchronously over a darkened copy of the icon. A click stores the position in
 * seletPos and reports the resource to the listener with a flag taken from BuyMaterial.isLook. It
 * then rebinds the old and new rows and saves a seen marker in preferences. Every created holder
 * is kept in holderList so that release() can recycle their images and clear the shared caches.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.R;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.application.RightVideoApplication;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.utils.IconBitmapPool;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.image.BitmapCache;
import mobi.alriro.ffplayerlib.player.PlayerSettings;
import mobi.alriro.ffplayerlib.resource.FilterRes;
import mobi.alriro.instafilter.FilterProcessor;
import mobi.alriro.lib.bitmap.BitmapLoader;
import mobi.alriro.lib.bitmap.OnBitmapCropListener;
import mobi.alriro.lib.filter.gpu.blend.GPUImageScreenBlendFilter;
import mobi.alriro.lib.filter.listener.OnPostFilteredListener;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.buy.BuyMaterial;
import mobi.alriro.lib.resource.manager.WBManager;
import mobi.alriro.lib.sysutillib.PreferencesUtil;
import mobi.alriro.lib.sysutillib.ScreenUtil;

public class TouchListAdapter extends RecyclerView.Adapter<TouchListAdapter.TouchHolder> {
    /**
     * Joined with a resource name, this forms the per-resource key in the "Tag" preferences; a
     * stored value equal to EFFECTS_MATERIAL_CODE marks that resource as already seen.
     */
    private static final String EFFECTS_MATERIAL_KEY = "univideo_new_effects_material";
    private static final int EFFECTS_MATERIAL_CODE = 1;

    private Context context;
    private WBManager manager;
    private OnClickResListener listener;
    private OnLongClickResListener longClickResListener;
    /**
     * Holders are added in onCreateViewHolder and removed only by release(), so release can reach
     * every row image created so far.
     */
    private List<TouchHolder> holderList;
    /**
     * Selects the preview mode in onBindViewHolder: true uses pooled filtered icons, false blends
     * the resource icon over the shared icon.
     */
    private boolean type = false;
    /**
     * While true, the blending branch does not start, so the row image stays cleared until a later
     * bind with this flag false.
     */
    protected boolean isScrolling = false;

    private ArrayList<Bitmap> bitmapArrayList = new ArrayList<>();
    /**
     * Starts at 0, so the first row shows as selected before any click.
     */
    private int seletPos;

    public TouchListAdapter(Context context, WBManager manager,boolean type) {
        this.context = context;
        this.manager = manager;
        holderList = new ArrayList<>();
        this.type = type;
    }

    public void setScrolling(boolean scrolling) {
        isScrolling = scrolling;
    }

    @Override
    public TouchHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater= (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View view = inflater.inflate( R.layout.layout_filter_item, null, true );
        // The view is inflated without a parent, so it gets no layout params from the XML; these
        // make it wrap its width and fill the list's height.
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(lp);
        TouchHolder touchHolder=new TouchHolder( view );
        holderList.add(touchHolder);
        return touchHolder;
    }

    @Override
    public void onBindViewHolder(TouchHolder holder, final int position) {
        final WBRes wbRes = manager.getRes(position);

        // The shared preview icon lives under the player's folder on external storage
        String path = PlayerSettings.appName;
        String dirPath = Environment.getExternalStorageDirectory().getPath() + "/" + path + "/videoicon";
        String fullPath = dirPath + "/" + "icon.png";
        File file = new File(fullPath);

        // If the icon file is absent, nothing in the row is bound: no name, listeners or badges
        // are set, and a recycled holder keeps what it showed before.
        if(file.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(fullPath);
            // Each bind decodes the file again; this RGB_565 copy is the base for the row's
            // preview in both modes.
            final Bitmap icon = bitmap.copy(Bitmap.Config.RGB_565,true);

            if (type){
                holder.mask.setVisibility(View.GONE);
                // Clears the previous image so that a reused holder does not show another row's
                // preview while the pooled result is pending.
                holder.item.setImageBitmap(null);
                if (icon!=null && !icon.isRecycled()) {
                    // If the resource already has its own icon bitmap, the shared icon is shown
                    // underneath and the resource icon is shown in the mask view on top, with no
                    // filtering.
                    if (wbRes.getIconBitmap() != null && !wbRes.getIconBitmap().isRecycled()) {
                        holder.item.setImageBitmap(icon);
                        holder.mask.setVisibility(View.VISIBLE);
                        holder.mask.setImageBitmap(wbRes.getIconBitmap());
                    } else {
                        // In this mode the resource must be a FilterRes, or the cast throws
                        // ClassCastException.
                        final FilterRes filterRes = (FilterRes) manager.getRes(position);
                        // The pool receives the resource name, the GPU filter type and the base
                        // icon; the callback sets the result and a white background on this
                        // holder's item view.
                        IconBitmapPool.getSingleton().getBitmap(context, wbRes.getName(), filterRes.getGpuFilterType(), icon, new OnBitmapCropListener() {
                            @Override
                            public void onBitmapCropFinish(Bitmap bm) {
                                if (bm!=null&&!bm.isRecycled()) {
                                    holder.item.setBackgroundColor(Color.parseColor("#FFFFFF"));
                                    holder.item.setImageBitmap(bm);
                                }
                            }
                        });
                    }
                }
            } else {
                // In this mode the mask view stays visible whether or not a blend is started.
                holder.mask.setVisibility(View.VISIBLE);

                if (wbRes.getIconBitmap() != null && !wbRes.getIconBitmap().isRecycled()) {

                    holder.item.setImageBitmap(null);
                    if (!isScrolling && icon!=null && !icon.isRecycled()) {
                        // Darken the icon, then screen-blend the effect icon over it
                        final Bitmap newBitmap = Bitmap.createBitmap(icon);
                        Canvas c = new Canvas(newBitmap);
                        // #aa000000 is black at alpha 0xaa (170 of 255, about 67 %), which darkens
                        // the copy before the effect icon is screen-blended onto it.
                        c.drawColor(Color.parseColor("#aa000000"));
                        GPUImageScreenBlendFilter filter = new GPUImageScreenBlendFilter();
                        filter.setBitmap(wbRes.getIconBitmap());
                        // The result arrives in the callback, and the darkened copy is recycled
                        // there only after the filtered output has been set on the item.
                        FilterProcessor.asyncFilter(newBitmap, filter, new OnPostFilteredListener() {
                            @Override
                            public void postFiltered(Bitmap bitmap) {
                                holder.item.setImageBitmap(bitmap);
                                if (newBitmap != null && !newBitmap.isRecycled()) {
                                    newBitmap.recycle();
                                }
                            }
                        });
                    }
                }
            }


            holder.name.setText(wbRes.getName());
            holder.name.setTypeface(RightVideoApplication.TextFont);
            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null){
                        // Keeping the old position lets both rows be rebound. For example, with
                        // seletPos 2, a click on row 5 notifies rows 2 and 5: row 2 hides its
                        // selected marker and row 5 shows it.
                        int frontPos=seletPos;
                        seletPos=position;
                        // The listener gets true only when the resource has a BuyMaterial and its
                        // isLook() returns true.
                        if(wbRes.getBuyMaterial()!=null && wbRes.getBuyMaterial().isLook()){
                            listener.onClick(wbRes,true);
                        }else{
                            listener.onClick(wbRes,false);
                        }
                        notifyItemChanged(frontPos);
                        notifyItemChanged(position);
                        // On the first click on a new resource, the seen code is written and the
                        // red dot is hidden at once; later binds read the same key at the check
                        // near the end of this method.
                        if(wbRes.getIsNewValue()){
                            if(PreferencesUtil.getIntValue(context,"Tag",EFFECTS_MATERIAL_KEY + wbRes.getName())!=EFFECTS_MATERIAL_CODE) {
                                PreferencesUtil.putIntValue(context,"Tag",EFFECTS_MATERIAL_KEY + wbRes.getName(),EFFECTS_MATERIAL_CODE);
                                holder.newItemView.setVisibility(View.GONE);
                            }
                        }

                    }
                }
            });

            holder.item.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(longClickResListener!=null){
                        longClickResListener.onLongClickRes(position);
                    }
                    // Returning false leaves the long press unconsumed, so the item's click
                    // handler can still run when the touch ends.
                    return false;
                }
            });

            // A resource with a BuyMaterial shows the ad badge and tints the title background with
            // getColorIcon, and isLook picks one of two badge images. Other resources hide the
            // badge with INVISIBLE, which keeps its space, and use a grey background.
            if(wbRes.getBuyMaterial()!=null){
                holder.watchAd.setVisibility(View.VISIBLE);
                BuyMaterial buyMaterial=wbRes.getBuyMaterial();
                GradientDrawable drawable = new GradientDrawable();
                drawable.setColor(wbRes.getColorIcon());
                // A 3.5 dp corner radius, converted to pixels for this screen.
                drawable.setCornerRadius(ScreenUtil.dpToPx(context,3.5f));
                holder.textBgView.setBackground(drawable);
                if(buyMaterial.isLook()){
                    holder.watchAd.setImageDrawable(context.getResources().getDrawable(R.mipmap.img_magoad_icon));
                }else{
                    holder.watchAd.setImageDrawable(context.getResources().getDrawable(R.mipmap.img_magoad_seen_icon));
                }
            }else {
                holder.watchAd.setVisibility(View.INVISIBLE);
                GradientDrawable drawable = new GradientDrawable();
                drawable.setColor(Color.parseColor("#e0e0e0"));
                drawable.setCornerRadius(ScreenUtil.dpToPx(context,3.5f));
                holder.textBgView.setBackground(drawable);
            }

            // Both branches set visibility, so a reused holder never keeps a stale selection
            // marker.
            if(position==seletPos){
                holder.selected.setVisibility(View.VISIBLE);
            }else {
                holder.selected.setVisibility(View.INVISIBLE);
            }

            // The red dot shows only for resources marked new whose preference key does not yet
            // hold EFFECTS_MATERIAL_CODE.
            if(wbRes.getIsNewValue() && PreferencesUtil.getIntValue(context,"Tag",EFFECTS_MATERIAL_KEY + wbRes.getName())!=EFFECTS_MATERIAL_CODE) {
                holder.newItemView.setVisibility(View.VISIBLE);
            }else {
                holder.newItemView.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public int getItemCount() {
        // Row count and getRes(position) both come from the same manager, so positions index its
        // resources directly.
        return manager.getCount();
    }

    public void setListener(OnClickResListener listener) {
        this.listener = listener;
    }

    public void setLongClickResListener(OnLongClickResListener longClickResListener) {
        this.longClickResListener = longClickResListener;
    }

    public class TouchHolder extends RecyclerView.ViewHolder{
        private CircleImageView item;
        private TextView name;
        private ImageView remind,watchAd;
        private ImageView selected;
        private View textBgView;
        private View newItemView;
        private CircleImageView mask;


        public TouchHolder(View itemView) {
            super(itemView);
            item=(CircleImageView)itemView.findViewById(R.id.effect_item);
            // Both image views clip to a 2 dp corner radius, so the item and its mask overlay have
            // matching outlines.
            item.setClipOutLines(true);
            item.setClipRadius(ScreenUtil.dpToPx(context, 2f));
            selected=(ImageView)itemView.findViewById(R.id.effect_selected);
            name=(TextView)itemView.findViewById(R.id.effect_name);
            remind=(ImageView)itemView.findViewById(R.id.effect_remind);
            watchAd=(ImageView)itemView.findViewById(R.id.lock_frame_watch_ad);
            textBgView=itemView.findViewById(R.id.effect_item_title_bg);
            newItemView=itemView.findViewById(R.id.effect_red_dot_layout);
            mask = (CircleImageView) itemView.findViewById(R.id.img_touch_mask);
            mask.setClipOutLines(true);
            mask.setClipRadius(ScreenUtil.dpToPx(context, 2f));
        }
    }

    /**
     * Recycles the images of all created holders and then clears IconBitmapPool and BitmapCache;
     * call it only once the list is no longer shown, because bound rows lose their bitmaps.
     */
    public void release() {
        for(TouchHolder holder : holderList){
            BitmapLoader.recycleImageView(holder.item);
        }
        holderList.clear();
        IconBitmapPool.getSingleton().clear();
        BitmapCache.getInstance().clear();
    }
}
