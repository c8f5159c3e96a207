/*
 * Shows a project's video parts as a horizontally scrolling strip and keeps its pixel offset in
 * step with the playing frame. Each VideoPart gets a PartShowHandler built with one shared
 * background executor, and its load callback triggers an adapter refresh. nowMove holds the
 * running scroll offset that every position and frame calculation starts from. User scrolling in
 * preview turns it into a frame number for the listener, while setProgress and alignmentProgress
 * scroll the strip to match playback time. Adds, splits, deletes and drag reorders edit the
 * project's part list and partShowList together so their indexes match. setActivity and initialize
 * must run before touches, scrolls or edits arrive.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.R;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.activity.VideoActivity;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets.adapters.PartAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.parts.VideoPart;

public class VideoProgressView extends FrameLayout {

    private RecyclerView recyclerView;
    private LinearLayoutManager manager;

    /**
     * Shared by every PartShowHandler created here; its single thread runs submitted tasks one at
     * a time.
     */
    private ExecutorService executorService;

    private VideoProject project;
    /**
     * One entry per part, kept in the same order as project.getVideoParts(); the adapter position
     * of an entry is its index plus one.
     */
    private List<PartShowHandler> partShowList;

    private PartAdapter partAdapter;

    /**
     * Bound to the looper of the thread that builds this view, so work posted through it runs on
     * that thread.
     */
    private Handler handler = new Handler();

    //记录所有已经移动的距离之和
    private int nowMove;

    /**
     * While true, scroll events are ignored, so the scrolls made during a deletion do not change
     * nowMove; cleared 800 ms after delVideoPart starts.
     */
    private boolean delMoveFlag;
    /**
     * While true, scrolling still adds to nowMove but pushes no frame to the listener; set while a
     * split repositions the strip.
     */
    private boolean skipAUTOMove;

    private ItemTouchHelper touchHelper;

    private VideoProgressListener listener;

    private VideoActivity activity;

    /**
     * Posts the refresh through handler so notifyDataSetChanged runs on the handler's thread,
     * whichever thread reports the load finishing.
     */
    private PartShowHandler.LoadListener loadListener = new PartShowHandler.LoadListener() {
        @Override
        public void loadedFinish() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    partAdapter.notifyDataSetChanged();
                }
            });
        }
    };


    public VideoProgressView(@NonNull Context context) {
        super(context);
        iniView();
    }

    public VideoProgressView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    private void iniView(){


        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_video_progress,this,true);
        // Must exist before initialize, which hands it to every PartShowHandler.
        executorService = Executors.newSingleThreadExecutor();
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        manager = new LinearLayoutManager(getContext(),RecyclerView.HORIZONTAL,false);
        //设置为横向线性布局
        recyclerView.setLayoutManager(manager);


        // activity is dereferenced without a check, so setActivity must come before the first
        // touch. Outside preview a touch reports the frame at the current offset; returning false
        // lets the RecyclerView still handle the gesture.
        recyclerView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if(!activity.getPlayView().isPreview()){

                    adjustNowPlayFrame(nowMove);
                }
                return false;
            }
        });

        // dx is added to nowMove only in preview, and nowMove never drops below 0. Frame reports
        // are throttled to one per 120 ms, so the last movement of a scroll is reported only if it
        // falls after the gap.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            long lsatTime = 0;
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if(!delMoveFlag) {
                    if (activity.getPlayView().isPreview()) {
                        nowMove = nowMove+dx;
                        if(nowMove < 0){
                            nowMove = 0;
                        }
                        if(System.currentTimeMillis() - lsatTime > 120) {
                            if(!skipAUTOMove && !delMoveFlag) {
                                adjustNowPlayFrame(nowMove);
                            }
                            lsatTime = System.currentTimeMillis();
                        }
                    }
                }
            }

        });
    }

    /**
     * Resets the offset to 0 and builds one handler per existing part in project order; the touch
     * helper is attached here, so dragging works only after this call.
     */
    public void initialize(VideoProject project){
        this.project = project;
        nowMove = 0;

        partShowList = new ArrayList<>();
        for(VideoPart videoPart:project.getVideoParts()){
            PartShowHandler partShowHandler = new PartShowHandler(getContext(), videoPart, executorService, loadListener);
            partShowList.add(partShowHandler);
        }

        partAdapter = new PartAdapter(getContext(),partShowList);
        recyclerView.setAdapter(partAdapter);
        // The listener field is read now, so setListener must be called before initialize for item
        // clicks to reach it.
        partAdapter.setOnItemClickListener(listener);
        touchHelper = new ItemTouchHelper(touchHelperCallback);
        touchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Blocks scroll tracking, scrolls back to 0, removes the part, then after 400 ms scrolls to
     * where the removed part began and reports that frame. Example: widths 200, 300, 250, deleting
     * the second gives partMove 200, so the strip lands at the start of the part that took its
     * place; deleting the last part lands at 0.
     */
    public void delVideoPart(VideoPart videoPart){
        delMoveFlag = true;

        boolean isLast = false;
        // Checked before removeVideoPart, while the part still has its index.
        if(project.indexOfVideoPart(videoPart) == project.getVideoPartCount()-1){
            isLast = true;
        }

        if(partShowList.size()>0){
            // Going back to 0 first makes the later scrollBy(nowMove) an absolute position rather
            // than a shift from the old offset.
            recyclerView.scrollBy(-nowMove,0);
        }

        project.removeVideoPart(videoPart);
        int delPosition = 0;
        int partMove = 0;
        // partMove sums the widths of handlers before the removed one; matching is by identity and
        // stops at the first hit.
        Iterator<PartShowHandler> iterator = partShowList.iterator();
        while (iterator.hasNext()){
            PartShowHandler partShowHandler = iterator.next();
            if(partShowHandler.getVideoPart()==videoPart){
                partShowHandler.release();
                iterator.remove();
                break;
            }else {
                partMove += partShowHandler.getWidth();
            }
        }

        if(isLast == false){
            delPosition = partMove;
        }
        partAdapter.notifyDataSetChanged();

        final int finalMove = delPosition;

        // The 400 ms wait places the scroll after the shortened list is refreshed; nowMove is
        // assigned directly because scroll events are still ignored.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                nowMove = finalMove;
                Log.i("MyData"," now move "+nowMove);
                if(nowMove != 0) {
                    recyclerView.scrollBy(nowMove, 0);
                }

                adjustNowPlayFrame(nowMove);
            }
        },400);

        // delMoveFlag outlasts the 400 ms reposition, so that scroll is not added to nowMove a
        // second time.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                delMoveFlag = false;
            }
        },800);
    }

    /**
     * The adapter position is position+1 because list index 0 sits at adapter position 1; the
     * delayed full refresh redraws the items whose positions shifted.
     */
    public void addVideoPart(int position , VideoPart videoPart){
        if(videoPart != null){
            project.insertVideoPart(position ,videoPart);

            PartShowHandler partShowHandler =  new PartShowHandler(getContext(), videoPart, executorService, loadListener);
            partShowList.add(position,partShowHandler);

            partAdapter.notifyItemInserted(position+1);

            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    partAdapter.notifyDataSetChanged();
                }
            }, 400);
        }
    }

    /**
     * Appends a handler only; unlike the indexed overload it does not insert into the project.
     * After the add, size() equals the new item's adapter position.
     */
    public void addVideoPart(VideoPart videoPart){
        if(videoPart != null && partShowList != null){

            PartShowHandler partShowHandler =  new PartShowHandler(getContext(), videoPart, executorService, loadListener);
            partShowList.add(partShowList.size(),partShowHandler);

            partAdapter.notifyItemInserted(partShowList.size());

            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    partAdapter.notifyDataSetChanged();
                }
            }, 400);
        }
    }


    /**
     * Positions outside the list are ignored.
     */
    public void updatePartShowHandler(int position){
        if(position >= 0 && position < partShowList.size()) {
            PartShowHandler partShowHandler = partShowList.get(position);

            partShowHandler.update();
        }
    }

    /**
     * Inserts the part, then jumps the strip to its left edge. Example: widths 200 and 300 before
     * position 2 give partMove 500: scroll by -nowMove to 0, then by +500. skipAUTOMove stops
     * those scrolls from reporting frames, and after 250 ms nowMove is overwritten with 500,
     * replacing whatever the scroll listener accumulated.
     */
    public void addSplitVideoPart(int position , VideoPart videoPart){
        if(videoPart != null){
            project.insertVideoPart(position,videoPart);

            PartShowHandler partShowHandler =  new PartShowHandler(getContext(), videoPart, executorService, loadListener);
            partShowList.add(position,partShowHandler);

            partAdapter.notifyDataSetChanged();

            int partMove = 0;
            // This local handler shadows the Handler field.
            for(int i = 0;i < position; i++){
                PartShowHandler handler = partShowList.get(i);
                partMove += handler.getWidth();
            }

            notifyDataChanged();
            skipAUTOMove = true;
            recyclerView.scrollBy(-nowMove,0);
            recyclerView.scrollBy(partMove,0);
            final int newMove = partMove;
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    nowMove = newMove;
                    skipAUTOMove = false;
                }
            },250);
        }
    }


    /**
     * Does nothing before initialize and setListener; otherwise the adapter selects its first
     * holder and part 0 is reported to the listener.
     */
    public void clickFirstPart(){
        if(partAdapter != null && listener != null){
            PartAdapter.PartHolder holder = partAdapter.clickFirstPart();
            if(holder != null){
                listener.onItemClick(holder,project.getVideoPart(0),0);
            }
        }
    }


    public void setActivity(VideoActivity activity) {
        this.activity = activity;
    }


    /**
     * Forward-only sync during playback; fType is a time inside part partPosition in the units of
     * getLengthInTime. Example: part 0 width 200, part 1 width 300 and length 10, fType 5:
     * moveLong = 0.5 × 300 + 200 = 350; with nowMove 340 the strip scrolls 10 px. A target behind
     * nowMove is never scrolled to. nowMove is updated here because the scroll listener counts
     * only in preview.
     */
    public void setProgress(double fType, int partPosition){
        if(partShowList != null && activity != null && activity.getPlayView() != null && !activity.getPlayView().isPreview()) {
            if(partPosition < partShowList.size()) {
                PartShowHandler partShowHandler = partShowList.get(partPosition);
                //获取百分比的进度
                float percentage = (float)(fType / partShowHandler.getLengthInTime());
                //获取百分比对应的距离
                float moveLong = percentage * partShowHandler.getWidth();
                //获取出当前视频的距离
                for (int i = 0; i < partPosition; i++) {
                    moveLong += partShowList.get(i).getWidth();
                }

                // Rounded, so the strip moves in whole pixels.
                int cha = Math.round(moveLong - nowMove);
                //精度小于1像素不处理
                if (moveLong - nowMove >= 1) {
                    recyclerView.scrollBy(cha, 0);
                    nowMove += cha;
                }
            }
        }
    }

    /**
     * Like setProgress but it also runs in preview and corrects in either direction once the gap
     * reaches 1 px; nowMove is set to the rounded target, not incremented, so any dx the scroll
     * listener added is overwritten.
     */
    public void alignmentProgress(double fType, int partPosition){
        if(partShowList != null && activity != null && activity.getPlayView() != null) {
            if (partPosition < partShowList.size()) {
                PartShowHandler partShowHandler = partShowList.get(partPosition);
                //获取百分比的进度
                float percentage = (float) (fType / partShowHandler.getLengthInTime());
                //获取百分比对应的距离
                float moveLong = percentage * partShowHandler.getWidth();
                //获取出当前视频的距离
                for (int i = 0; i < partPosition; i++) {
                    moveLong += partShowList.get(i).getWidth();
                }

                float cha = moveLong - nowMove;
                //精度小于1像素不处理
                if (Math.abs(cha) >= 1) {
                    recyclerView.scrollBy(Math.round(cha), 0);
                    nowMove = Math.round(moveLong);
                }
            }
        }
    }

    public void setListener(VideoProgressListener listener) {
        this.listener = listener;
    }

    /**
     * Long-press dragging is off, so drags start only through movePart; swipes go to the adapter's
     * onItemDismiss.
     */
    private ItemTouchHelper.Callback touchHelperCallback = new ItemTouchHelper.Callback() {
        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {

            return true;
        }

        @Override
        public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
            //判断目标Item是否允许拖拽
            return current instanceof PartAdapter.PartHolder && target instanceof PartAdapter.PartHolder;

        }

        // The first part may only move right/end and the last only left/start, so neither can
        // leave the strip's ends; other parts move both ways, and other holder types cannot move.
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            //判断被拖拽的Item是不是PartHolder
            if (viewHolder instanceof PartAdapter.PartHolder) {
                PartAdapter.PartHolder holder = (PartAdapter.PartHolder) viewHolder;
                int flag = ItemTouchHelper.LEFT|ItemTouchHelper.RIGHT;
                if(holder.position == 0){
                    flag = ItemTouchHelper.RIGHT;
                }else if(holder.position == partShowList.size()- 1){
                    flag = ItemTouchHelper.LEFT;
                }
                int flag2 = ItemTouchHelper.START|ItemTouchHelper.END;
                if(holder.position == 0){
                    flag2 = ItemTouchHelper.END;
                }else if(holder.position == partShowList.size() - 1){
                    flag2 = ItemTouchHelper.START;
                }
                // 如果是PartHolder，则允许左右拖动和滑动
                return makeMovementFlags(flag, flag2);
            }
            // 如果不是PartHolder，则不允许任何方向的拖动
            return makeMovementFlags(0, 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            // Adapter positions outside 1..count-2 are rejected, though returning true still
            // reports the move as done. Valid positions are shifted down by one to list indexes,
            // and the same swap is applied to the project's parts and partShowList so they stay
            // aligned before the adapter moves its item and the frame at the offset is reported
            // again.
            int sourcePosition = source.getAdapterPosition();
            int targetPosition = target.getAdapterPosition();
            if(sourcePosition < 1 || sourcePosition > partAdapter.getItemCount()-2 || targetPosition < 1 || targetPosition > partAdapter.getItemCount()-2){
                return true;
            }

            sourcePosition -= 1;
            targetPosition -= 1;
            if(sourcePosition < partShowList.size() && targetPosition < partShowList.size()){
                Collections.swap(project.getVideoParts(),sourcePosition,targetPosition);
                Collections.swap(partShowList,sourcePosition,targetPosition);
                partAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
            }

            adjustNowPlayFrame(nowMove);

            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
            partAdapter.onItemDismiss(viewHolder.getAdapterPosition());
        }


        // Starting a drag shows the adapter's move indicator; returning to idle hides it.
        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                partAdapter.showMovePart();
            } else if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                partAdapter.hideMovePart();
            }
        }
    };

    /**
     * Zeroes nowMove after scrolling back, so it stays correct outside preview, where the scroll
     * listener does not count.
     */
    public void moveToStart(){
        recyclerView.scrollBy(-nowMove,0);
        nowMove = 0;
    }

    public List<PartShowHandler> getPartShowList() {
        return partShowList;
    }

    /**
     * moveFrameNumber receives the frame index across all parts computed by adjustNowPlayFrame.
     */
    public interface VideoProgressListener extends PartAdapter.OnItemClickListener {
        void moveFrameNumber(int moveFrameNumber);
    }

    public int getNowMove() {
        return nowMove;
    }

    /**
     * Requires initialize first, since touchHelper is created there.
     */
    public void movePart(PartAdapter.PartHolder holder){
        touchHelper.startDrag(holder);
    }

    /**
     * Finds the first part whose right edge reaches the offset and turns the offset inside it into
     * a frame, plus the frame lengths of earlier parts. Example: widths 200, 300, frame lengths
     * 100, 150, offset 350: part 0 ends at 200, so frameNum becomes 100; part 1 ends at 500,
     * (350−200)/300 = 0.5, giving 75 + 100 = 175. An offset past the last part reports nothing.
     */
    private void adjustNowPlayFrame(int nowMove){
        if(partShowList != null) {
            int playFrame = 0;
            int frameNum = 0;
            int nowMoveTmp = 0;
            for (int i = 0; i < partShowList.size(); i++) {
                PartShowHandler handler = partShowList.get(i);
                nowMoveTmp += handler.getWidth();
                if(nowMoveTmp >= nowMove){
                    float num = (float)(nowMove-(nowMoveTmp - handler.getWidth()))/handler.getWidth();
                    int tmpNum = Math.round(num * handler.getFrameLength()) + frameNum;
                    // A negative result leaves playFrame at 0.
                    if(tmpNum >= 0) {
                        playFrame = tmpNum;
                    }
                    if(null != listener)
                        listener.moveFrameNumber(playFrame);

                    break;
                }
                frameNum += handler.getFrameLength();

            }
        }
    }

    public void cancelSelectPart() {
        partAdapter.hideSeletPart();
    }

    public void notifyDataChanged() {
        if(partAdapter != null) {
            partAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Releases the adapter and handlers, empties the list and shuts the executor down;
     * executorService is null afterwards, so this must be the last call.
     */
    public void release(){
        if(partAdapter != null) {
            partAdapter.release();
        }

        if(partShowList != null){
            for (PartShowHandler partShowHandler:partShowList){
                partShowHandler.release();
            }
            partShowList.clear();
        }

        executorService.shutdown();
        executorService = null;
    }
}
