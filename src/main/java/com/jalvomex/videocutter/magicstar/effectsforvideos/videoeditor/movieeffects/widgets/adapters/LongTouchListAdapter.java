/*
 * Shows a list of effect resources taken from a WBManager, each with an icon, a name, a lock badge
 * and a new-item dot, and reports presses through an OnItemTouchListener. onBindViewHolder fills
 * each item from the manager's resource at that position and installs a touch handler that sends
 * itemUp on release, and sends itemLongClick once a press has lasted past 200 ms. The press state
 * (start time and long-click flag) lives in adapter fields shared by all items. Every holder
 * created is kept so release() can pass their icons to BitmapLoader when the list is done.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.R;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.application.RightVideoApplication;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets.OnItemTouchListener;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.bitmap.BitmapLoader;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.buy.BuyMaterial;
import mobi.alriro.lib.resource.manager.WBManager;
import mobi.alriro.lib.sysutillib.DisplayUtil;

public class LongTouchListAdapter extends RecyclerView.Adapter<LongTouchListAdapter.MyHolder> {
    private Context mContext;
    private WBManager itemMananger;
    /**
     * True from a press's ACTION_DOWN until the long click fires or the release is handled; one
     * flag serves every item, so only one press is tracked at a time.
     */
    private boolean isLongClicking = false;
    private OnItemTouchListener touchListener;
    /**
     * Time of the latest ACTION_DOWN on any item, in ms from System.currentTimeMillis.
     */
    private long touhDownTime;
    /**
     * Every holder ever created, so release() can reach views that are off screen too.
     */
    private List<MyHolder> holderList;

    public LongTouchListAdapter(Context context,WBManager manager){
        mContext = context;
        itemMananger = manager;
        holderList = new ArrayList<>();
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater= (LayoutInflater) mContext .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view= inflater.inflate(R.layout.layout_filter_item, null,true);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,RecyclerView.LayoutParams.MATCH_PARENT));
        // On phones flagged as low-end, the icon frame, the dot layout and the title background
        // are narrowed to 60 dp.
        if(RightVideoApplication.isLowPhone){
            FrameLayout introductionFrameLayout=(FrameLayout)view.findViewById(R.id.item_layout);
            introductionFrameLayout.getLayoutParams().width= DisplayUtil.dpToPx(mContext,60f);
            introductionFrameLayout.getLayoutParams().height= DisplayUtil.dpToPx(mContext,60f);

            FrameLayout redDotLayout=(FrameLayout)view.findViewById(R.id.effect_red_dot_layout);
            redDotLayout.getLayoutParams().width= DisplayUtil.dpToPx(mContext,60f);

            FrameLayout textBg=(FrameLayout)view.findViewById(R.id.effect_item_title_bg);
            textBg.getLayoutParams().width=DisplayUtil.dpToPx(mContext,60f);
        }
        MyHolder myHolder = new MyHolder(view);
        // Kept for release(); the list only grows, one entry per holder RecyclerView asks for.
        holderList.add(myHolder);
        return myHolder ;
    }
    @Override
    public void onBindViewHolder(final MyHolder holder, final int position) {
        // Holders are reused, so the icon left from the previous binding goes to
        // BitmapLoader.recycleImageView before the new one is set.
        BitmapLoader.recycleImageView(holder.item);

        final WBRes res = itemMananger.getRes(position);
        holder.item.setImageBitmap(res.getIconBitmap());
        holder.name.setText(res.getName());
        holder.name.setTypeface(RightVideoApplication.TextFont);
        // The tag lets code holding only the item view get back its WBRes.
        holder.itemView.setTag(res);
        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A press starts the timer; since the check below runs per event, the long click
                // can only fire on a later event of the same press, such as a move.
                if(event.getAction()== MotionEvent.ACTION_DOWN){
                    touhDownTime = System.currentTimeMillis();
                    isLongClicking = true;
                }else if((event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL)){
                    if(touchListener!=null){
                        touchListener.itemUp(res);
                        if(isLongClicking){
                            holder.remind.setVisibility(View.VISIBLE);
                            // The Handler binds to the looper of the thread delivering the touch,
                            // so the hide runs on that thread.
                            Handler handler=new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    holder.remind.setVisibility(View.INVISIBLE);
                                }
                            },1000);
                            isLongClicking = false;
                        }
                        holder.selected.setVisibility(View.GONE);
                    }
                }

                // Holding longer than 200 ms counts as a long click
                if(isLongClicking){
                    // Example: a move 250 ms after the down gives dTime 250, so itemLongClick
                    // fires once with the bound position and the selected mark shows; clearing the
                    // flag stops repeats within that press.
                    long dTime = System.currentTimeMillis()-touhDownTime;
                    if(dTime>200){
                        isLongClicking = false;
                        if(touchListener!=null){
                            touchListener.itemLongClick(position);
                        }
                        holder.selected.setVisibility( View.VISIBLE);
                    }
                }
                // Returning true consumes every event so the item keeps receiving the rest of the
                // press.
                return true;
            }
        });

        if(res.getBuyMaterial() != null){//需要动态设置颜色
            // The badge icon depends on material.isLook(), and the title color comes from the
            // resource.
            holder.watchAd.setVisibility(View.VISIBLE);
            BuyMaterial material = res.getBuyMaterial();
            GradientDrawable shapeDrawable=new GradientDrawable();
            shapeDrawable.setColor(res.getColorIcon());
            shapeDrawable.setCornerRadius(DisplayUtil.dpToPx(mContext,3.5f));

            holder.textBgView.setBackground(shapeDrawable);
            if(material.isLook()) {
                holder.watchAd.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.img_magoad_icon));
            }
            else{
                holder.watchAd.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.img_magoad_seen_icon));
            }
        }else{
            // Items without BuyMaterial hide the badge but keep its space (INVISIBLE) and use a
            // fixed gray title background.
            holder.watchAd.setVisibility(View.INVISIBLE);
            GradientDrawable shapeDrawable=new GradientDrawable();
            shapeDrawable.setColor(Color.parseColor("#e0e0e0"));
            shapeDrawable.setCornerRadius(DisplayUtil.dpToPx(mContext,3.5f));
            holder.textBgView.setBackground(shapeDrawable);
        }

        if (res.getIsNewValue()) {
            holder.newItemView.setVisibility(View.VISIBLE);
        } else {
            holder.newItemView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // The count follows the manager directly; position n binds itemMananger.getRes(n).
        return itemMananger.getCount();
    }

    class MyHolder extends RecyclerView.ViewHolder{
        private ImageView remind,item,selected,watchAd;
        private TextView name;
        private View textBgView,newItemView;

        public MyHolder(View itemView) {
            super(itemView);
            item = itemView.findViewById(R.id.effect_item);
            selected = itemView.findViewById(R.id.effect_selected);
            name = itemView.findViewById(R.id.effect_name);
            remind = itemView.findViewById(R.id.effect_remind);
            watchAd = itemView.findViewById(R.id.lock_frame_watch_ad);
            textBgView = itemView.findViewById(R.id.effect_item_title_bg);
            newItemView = itemView.findViewById(R.id.effect_red_dot_layout);
        }
    }

    /**
     * Call when the list is done: hands each kept holder's icon to BitmapLoader and forgets the
     * holders.
     */
    public void release(){
        for (MyHolder holder:holderList){
            BitmapLoader.recycleImageView(holder.item);
        }
        holderList.clear();
    }

    /**
     * Until set, itemUp and itemLongClick are not sent and a release changes no views.
     */
    public void setOnItemTouchListener(OnItemTouchListener touchListener){
        this.touchListener = touchListener;
    }
}
