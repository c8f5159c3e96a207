/*
 * A seek bar laid over a strip of thumbnails: setData builds the thumbnail adapter from a
 * VideoProject and stores its rounded total duration, and setProgress moves a cursor view to match
 * playback. Touches become time offsets in proportion to horizontal distance over the list width.
 * An offset is added to playTime only when the result stays within [0, totalTime), and each
 * accepted seek is reported through PlaySeekListener.onPlaySeek. updateCursor turns playTime back
 * into a left margin, passes it to ShowPartTimeView and tells the listener whether a delete button
 * should show. resetData and update do nothing until setData has supplied a project.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets;

import android.content.Context;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.R;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets.adapters.PreviewAllPartAdapter;

import java.util.List;

import mobi.alriro.ffplayerlib.core.TimeRange;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class VideoSeekView extends FrameLayout {

    private RecyclerView recyclerView;
    private PreviewAllPartAdapter previewAdapter;
    private long totalTime;
    private long playTime;
    /**
     * padding, cursorWidth and cursorHeight start as dp values and are overwritten with pixel
     * values in iniView, so they are only valid as pixels after construction.
     */
    private int padding = 2;
    private int viewWidth;
    private View cursor;
    private int cursorWidth = 6;
    private int cursorHeight = 10;
    private RectF cursorRect;
    private RectF cursorTouchRect;
    private ShowPartTimeView partTimeView;
    private PlaySeekListener seekListener;

    private VideoProject videoProject;

    public VideoSeekView(@NonNull Context context) {
        super(context);
        iniView();
    }

    public VideoSeekView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_video_seek, this, true);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        cursor = findViewById(R.id.cursor);
        partTimeView = (ShowPartTimeView) findViewById(R.id.show_part_time_view);
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(manager);

        // The conversion happens in place, so iniView must run once per instance; each constructor
        // calls it once, and a second call would scale the pixel values again.
        padding = ScreenInfoUtil.dip2px(getContext(), padding);
        cursorWidth = ScreenInfoUtil.dip2px(getContext(), cursorWidth);
        cursorHeight = ScreenInfoUtil.dip2px(getContext(), cursorHeight);

        cursorRect = new RectF();
        cursorTouchRect = new RectF();
    }

    public void setData(VideoProject videoProject) {
        this.videoProject = videoProject;
        previewAdapter = new PreviewAllPartAdapter(getContext(), videoProject,false);
        // Eleven equal thumbnails fill the screen width minus padding on both sides; with a 1080
        // px screen and 6 px padding, (1080 - 12) / 11 = 97 px each, and integer division drops
        // the remainder.
        int thumbWidth = (ScreenInfoUtil.getScreenWidth(getContext()) - padding * 2) / 11;
        previewAdapter.setThumbWidth(thumbWidth);
        previewAdapter.setThumbHeight(ScreenInfoUtil.dip2px(getContext(), 4));
        previewAdapter.setThumbCount(11);
        recyclerView.setAdapter(previewAdapter);
        // The rounded duration sets the unit for playTime and for the values passed to onPlaySeek.
        totalTime = Math.round(videoProject.getTotalDuration());
        partTimeView.setTotalTime(totalTime);
    }

    /**
     * Re-reads the duration after the project has changed, then refreshes the thumbnails and the
     * cursor.
     */
    public void resetData() {
        if(videoProject != null){
            totalTime = Math.round(videoProject.getTotalDuration());
            partTimeView.setTotalTime(totalTime);
            previewAdapter.notifyDataSetChanged();
            updateCursor();
        }
    }

    /**
     * Playback progress is ignored while touchFlag is set, so the player does not overwrite a drag
     * in progress.
     */
    public void setProgress(long time) {
        if (!touchFlag) {
            this.playTime = time;
            updateCursor();
        }
    }

    public TimeRange getSeletDelPart(){
        return partTimeView.getSelectPart();
    }

    public void setPartList(List<? extends TimeRange> partList){
        partTimeView.setPartList(partList);
    }

    /**
     * touchX is the x of the last accepted touch, so each step adds only the distance since that
     * point; touchFlag marks a drag handled here, and isContain marks that it began on the cursor.
     */
    private float touchX;
    boolean touchFlag = false;
    boolean isContain = false;


    /**
     * A down inside the widened cursor area claims the gesture for this view. A down elsewhere
     * records the cursor's own x, and the matching up jumps by the distance from there. Example:
     * viewWidth 1000, totalTime 10000, playTime 2000 gives touchX 200; an up at x 700 adds 500 /
     * 1000 * 10000 = 5000, so playTime becomes 7000.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // widen the cursor's hit area on both sides
            int enlarge = ScreenInfoUtil.dip2px(getContext(), 30);
            cursorTouchRect.set(cursorRect);
            cursorTouchRect.left -= enlarge;
            cursorTouchRect.right += enlarge;
            if (cursorTouchRect.contains(event.getX(), event.getY())) {
                isContain = true;
                touchFlag = true;
                touchX = event.getX();
            } else {
                touchFlag = false;
                touchX = (float) (playTime / (double) totalTime) * viewWidth;
            }

        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (!isContain) {
                double pianyi = ((event.getX() - touchX) / viewWidth) * totalTime;
                // A jump that would land before 0 or at or past totalTime is dropped instead of
                // clamped.
                if (0 <= playTime + pianyi && playTime + pianyi < totalTime) {
                    playTime += pianyi;
                    touchX = event.getX();
                    if (seekListener != null) {
                        seekListener.onPlaySeek(playTime);
                        updateCursor();
                    }
                }
            }
            touchFlag = false;
            if (isContain) isContain = false;
        }
        // Returning true sends the rest of the gesture to this view's onTouchEvent; false leaves
        // it with the thumbnail list.
        return touchFlag;
    }

    /**
     * Down, move and up all go through the same offset formula, and the cursor is redrawn after
     * every event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int enlarge = ScreenInfoUtil.dip2px(getContext(), 30);
            cursorTouchRect.set(cursorRect);
            cursorTouchRect.left -= enlarge;
            cursorTouchRect.right += enlarge;
            if (cursorTouchRect.contains(event.getX(), event.getY())) {
                isContain = true;
                touchFlag = true;
                touchX = event.getX();
            } else {
                touchFlag = false;
            }
            // After a down on the cursor, touchX was just set to this x, so the offset is zero;
            // after a down elsewhere it is measured from the previous touchX.
            double pianyi = ((event.getX() - touchX) / viewWidth) * totalTime;
            if (0 <= playTime + pianyi && playTime + pianyi < totalTime) {
                playTime += pianyi;
                touchX = event.getX();
                if (seekListener != null) {
                    seekListener.onPlaySeek(playTime);
                }
            }

        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // If a step would leave the range, touchX is not advanced, so the next move is
            // measured from the older point.
            touchFlag = true;
            double pianyi = ((event.getX() - touchX) / viewWidth) * totalTime;
            if (0 <= playTime + pianyi && playTime + pianyi < totalTime) {
                playTime += pianyi;
                touchX = event.getX();
                if (seekListener != null) {
                    seekListener.onPlaySeek(playTime);
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            touchFlag = false;
            if (isContain) isContain = false;
        }

        updateCursor();
        return touchFlag;
    }

    /**
     * Example: padding 6, width 1000, playTime 2500 of 10000 gives left 256; an 18 px cursor then
     * spans 247 to 265. cursorRect is also the base of the touch hit test.
     */
    public void updateCursor() {
        // The touch handlers use the width stored here, so it reflects the last cursor update.
        viewWidth = recyclerView.getWidth();
        float left = padding + (float) (playTime / (double) totalTime) * viewWidth;
        cursorRect.set(left - cursorWidth / 2, 0, left + cursorWidth / 2, cursorHeight);
        FrameLayout.LayoutParams params = (LayoutParams) cursor.getLayoutParams();
        params.leftMargin = Math.round(cursorRect.left);
        cursor.setLayoutParams(params);

        partTimeView.setPlayTime(playTime);
        if(seekListener != null){
            // The state is VISIBLE when ShowPartTimeView reports a selected part after receiving
            // the new play time, and GONE otherwise.
            int buttonState = partTimeView.getSelectPart() != null ? View.VISIBLE : View.GONE;
            seekListener.onDelButtonState(buttonState);
        }
    }

    public void update(){
        if(videoProject != null){
            partTimeView.update();
        }
    }
    /**
     * Also redraws the part overlay, which this call would not otherwise reach.
     */
    @Override
    public void invalidate() {
        super.invalidate();
        partTimeView.invalidate();
    }

    public void setSeekListener(PlaySeekListener seekListener) {
        this.seekListener = seekListener;
    }

    /**
     * Detaches the thumbnail adapter from the list once the view is no longer used.
     */
    public void release(){
        recyclerView.setAdapter(null);
    }
}
