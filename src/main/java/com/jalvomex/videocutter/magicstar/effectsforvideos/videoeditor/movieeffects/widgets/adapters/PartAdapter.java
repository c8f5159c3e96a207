/*
 * Lays out a video's parts as a strip: a blank filler, one thumbnail item per PartShowHandler, an
 * add-video button and a second filler. onBindViewHolder maps adapter positions to list indices by
 * subtracting one, then draws each part's thumbnail, mm:ss length, filter tag and selection or
 * move state. Clicks and long presses go to an OnItemClickListener. The adapter itself tracks the
 * selected holder, the selected index and the index being moved; the show/hide methods update the
 * holder directly, and binding re-applies that state on recycled views. Created part holders are
 * kept so release() can hand their thumbnails to BitmapLoader.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.R;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets.PartShowHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import mobi.alriro.ffplayerlib.parts.VideoPart;
import mobi.alriro.lib.bitmap.BitmapLoader;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.sysutillib.DisplayUtil;

public class PartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types; getItemViewType picks them from the item's position.
     */
    private static int PART_HOLDER = 1;
    private static int ADD_PART_HOLDER = 2;

    private static int FILL_HOLDER = 4;

    private Context context;
    private List<PartShowHandler> partShowList;
    private SimpleDateFormat formatter;
    /**
     * Leading filler width, half the screen width; e.g. a 1080 px screen gives 540 px.
     */
    private int handPadding;
    /**
     * Trailing filler width: half the screen minus the 50 dp add button, so the button and this
     * filler together span half the screen.
     */
    private int endPadding;
    /**
     * Holder last clicked, long-pressed or picked by clickFirstPart; showSeletPart, showMovePart
     * and hideMovePart need it non-null.
     */
    private PartHolder seletHolder;
    /**
     * Index into partShowList of the selected part, -1 for none; movePos uses the same scheme for
     * the part being moved.
     */
    private int selectPartPos = -1;
    private int movePos = -1;
    private Handler handler = new Handler();


    /**
     * Every part holder created, for clickFirstPart and release.
     */
    private List<PartHolder> partHolderList;

    private OnItemClickListener onItemClickListener;

    public PartAdapter(Context context, List<PartShowHandler> partShowList){
        this.context = context;
        handPadding = DisplayUtil.getScreenWidth(context)/2;
        endPadding = handPadding-DisplayUtil.dpToPx(context,50);
        this.partShowList = partShowList;
        // The length is read as milliseconds and shown as minutes and seconds; the UTC zone keeps
        // the device offset out, so 75000 shows 01:15.
        formatter = new SimpleDateFormat("mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        partHolderList = new ArrayList<>();

    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;
        // Part items come from the part layout and the add button from its own layout; fillers are
        // bare views sized in bind. An unknown type yields null.
        if(viewType == PART_HOLDER){
            view = View.inflate(context, R.layout.item_video_part_list,null);
            final PartHolder partHolder = new PartHolder(view);
            holder = partHolder;
            partHolderList.add(partHolder);
        }else if(viewType == ADD_PART_HOLDER){
            view = View.inflate(context, R.layout.item_add_part_list,null);
            holder = new AddPartHolder(view);
        }else if(viewType == FILL_HOLDER){
            view = new View(context);
            holder = new FillHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if(viewHolder instanceof PartHolder){
            final PartHolder holder = (PartHolder)viewHolder;
            // Position 0 is the leading filler, so adapter position 1 is part index 0.
            final int pos = position-1;
            holder.position = pos;
            final PartShowHandler handler = partShowList.get(pos);
            // Selection and move styling are re-applied from the stored indices because this view
            // may have shown another part before.
            if(selectPartPos == pos){
                holder.select.setBackgroundResource(R.drawable.shape_part_select_bg);
                holder.mask.setBackgroundResource(R.drawable.shape_part_select_bg);
            }else{
                holder.select.setBackground(null);
                holder.mask.setBackgroundResource(R.drawable.shape_part_normal_bg);
            }

            // The part being moved shows only its shadow, with the selection frame and mask
            // hidden.
            if(movePos == pos){
                holder.shadow.setVisibility(View.VISIBLE);
                holder.select.setVisibility(View.GONE);
                holder.mask.setVisibility(View.GONE);
            }else{
                holder.shadow.setVisibility(View.GONE);
                holder.select.setVisibility(View.VISIBLE);
                holder.mask.setVisibility(View.VISIBLE);
            }

            VideoPart part = handler.getVideoPart();
            // The tag shows only when the part has its own filter and that filter is not NOFILTER.
            if(part.isAloneFilter()){
                if(part.getFilters().getFilterType() != GPUFilterType.NOFILTER){
                    holder.filterTag.setVisibility(View.VISIBLE);
                } else{
                    holder.filterTag.setVisibility(View.GONE);
                }
            }else{
                holder.filterTag.setVisibility(View.GONE);
            }

            BitmapLoader.recycleImageView(holder.image);
            holder.image.setImageBitmap(handler.getThumbBitmap());
            holder.timeText.setText(formatter.format(handler.getLengthInTime()));
            // Item size is the handler's content width and height, plus 6 dp each.
            int right =  DisplayUtil.dpToPx(context,6f);
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(handler.getContentWidth()+right,handler.getHeight()+right);
            holder.itemView.setLayoutParams(layoutParams);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing the old highlight before seletHolder is reassigned is what removes
                    // it from the previous holder; the new one is highlighted after the listener
                    // runs.
                    hideSeletPart();
                    seletHolder = holder;
                    selectPartPos = pos;
                    if(onItemClickListener != null){
                        onItemClickListener.onItemClick(holder,handler.getVideoPart(),pos);
                    }
                    showSeletPart();
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    seletHolder = holder;
                    if(onItemClickListener != null){
                        onItemClickListener.onItemLongClick(holder,handler.getVideoPart(),pos);
                    }
                    // A 100 ms vibration confirms the long press; returning false leaves the press
                    // unconsumed.
                    Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(100);
                    return false;
                }
            });

        }else if(viewHolder instanceof AddPartHolder){
            // The add button is 50 dp square, matching the 50 dp taken off the trailing filler.
            int width = DisplayUtil.dpToPx(context,50);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,width);
            viewHolder.itemView.setLayoutParams(params);

            ((AddPartHolder)viewHolder).btnAddVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(onItemClickListener != null){
                        onItemClickListener.onAddVideoClick();
                    }
                }
            });

        }else if(viewHolder instanceof FillHolder){
            int width = DisplayUtil.dpToPx(context,50);
            RelativeLayout.LayoutParams params;
            // Position 0 is the leading filler; any other filler is the trailing one.
            if(position == 0){
                params = new RelativeLayout.LayoutParams(handPadding,width);
                viewHolder.itemView.setLayoutParams(params);
            }else{
                params = new RelativeLayout.LayoutParams(endPadding,width);
                viewHolder.itemView.setLayoutParams(params);
            }

        }
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 parts the count is 6: positions 0 and 5 are fillers, 4 is the add button and 1 to
        // 3 are parts. With no parts, 0 and 2 are fillers and 1 is the button.
        if(position ==0 || position == getItemCount()-1)
            return FILL_HOLDER;
        else if(position == getItemCount()-2){
            return ADD_PART_HOLDER;
        }else{
            return PART_HOLDER;
        }
    }

    // Parts plus leading fill, add button and trailing fill
    @Override
    public int getItemCount() {
        return partShowList.size()+3;
    }

    /**
     * Takes an adapter position, so the list index is one less; removes the part from the shared
     * list and animates the removal.
     */
    public void onItemDismiss(int position) {
        partShowList.remove(position - 1);
        notifyItemRemoved(position);
    }

    /**
     * Only animates the move, so the caller must keep partShowList in the new order. After 1000 ms
     * a full refresh rebinds every item, so the positions captured in holders and click listeners
     * match the new order.
     */
    public void onItemMove(int fromPosition, int toPosition){
        notifyItemMoved(fromPosition,toPosition);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        },1000);
    }

    /**
     * Highlights the frame and mask of seletHolder, which must already be set.
     */
    public void showSeletPart(){
        seletHolder.select.setBackgroundResource(R.drawable.shape_part_select_bg);
        seletHolder.mask.setBackgroundResource(R.drawable.shape_part_select_bg);
    }

    /**
     * Resets the selected index and, if a holder was selected, restores its normal look;
     * seletHolder itself is kept.
     */
    public void hideSeletPart(){
        selectPartPos = -1;
        if(seletHolder != null){
            seletHolder.select.setBackground(null);
            seletHolder.mask.setBackgroundResource(R.drawable.shape_part_normal_bg);
        }

    }

    /**
     * Marks the selected part as moving and shows its shadow; binding keeps that look until
     * hideMovePart resets movePos.
     */
    public void showMovePart(){
        movePos = selectPartPos;
        seletHolder.shadow.setVisibility(View.VISIBLE);
        seletHolder.select.setVisibility(View.GONE);
        seletHolder.mask.setVisibility(View.GONE);
    }

    public void hideMovePart(){
        movePos = -1;
        seletHolder.shadow.setVisibility(View.GONE);
        seletHolder.select.setVisibility(View.VISIBLE);
        seletHolder.mask.setVisibility(View.VISIBLE);
    }

    /**
     * Selects the first part holder created and treats it as part index 0; returns null when no
     * part holder exists yet.
     */
    public PartHolder clickFirstPart(){
        if(partHolderList != null && partHolderList.size()>0){
            int pos = 0;
            seletHolder = partHolderList.get(0);
            selectPartPos = pos;
            seletHolder.select.setBackgroundResource(R.drawable.shape_part_select_bg);
            seletHolder.mask.setBackgroundResource(R.drawable.shape_part_select_bg);
            return seletHolder;
        }
        return null;
    }

    /**
     * Hands every kept thumbnail to BitmapLoader and forgets the holders; synchronized so two
     * release calls do not walk the list at once.
     */
    public synchronized void release(){
        for (PartHolder partHolder:partHolderList){
            BitmapLoader.recycleImageView(partHolder.image);
        }
        partHolderList.clear();
    }

    /**
     * Here position is the part index, not the adapter position.
     */
    public interface OnItemClickListener {
        void onItemClick(PartHolder holder, VideoPart part,int position);
        void onItemLongClick(PartHolder holder, VideoPart part,int position);
        void onAddVideoClick();
    }

    public static class PartHolder extends RecyclerView.ViewHolder{
        public ImageView image;
        public View select;
        public View mask;
        public View shadow;
        public View filterTag;
        public TextView timeText;
        /**
         * Part index of the current binding, set in onBindViewHolder.
         */
        public int position;

        public PartHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.part_img);
            timeText = itemView.findViewById(R.id.part_time);
            select = itemView.findViewById(R.id.item_select);
            mask = itemView.findViewById(R.id.item_mask);
            shadow = itemView.findViewById(R.id.item_shadow);
            filterTag = itemView.findViewById(R.id.filter_tag);
        }
    }

    public static class AddPartHolder extends RecyclerView.ViewHolder{
        private ImageView btnAddVideo;

        public AddPartHolder(@NonNull View itemView) {
            super(itemView);
            btnAddVideo = itemView.findViewById(R.id.btn_add_video);
        }
    }

    /**
     * Blank spacer; onBindViewHolder sets its width by position.
     */
    public static class FillHolder extends RecyclerView.ViewHolder{

        public FillHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
