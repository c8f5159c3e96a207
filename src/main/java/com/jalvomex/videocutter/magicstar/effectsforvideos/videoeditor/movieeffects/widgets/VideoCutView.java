/*
 * Trims the first part of a video project over one selection held in startTime and endTime, in
 * milliseconds. A thumbnail strip, a TimeVideoCutControlView with start and end handles, a
 * draggable play cursor and a duration label all act on that selection. setData must come first:
 * it merges parts, saves the part's frame range, opens it to the whole source, and loops playback
 * inside the selection. Handle and cursor drags change the preview frame and ask the owner to
 * pause. release then writes either the chosen or the saved range and gives the player back its
 * listener.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.R;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.application.RightVideoApplication;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.view.VideoPlayView;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets.adapters.PreviewAllPartAdapter;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.parts.VideoPart;
import mobi.alriro.ffplayerlib.player.PlayerListener;
import mobi.alriro.ffplayerlib.player.VideoPlayListener;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class VideoCutView extends FrameLayout {

    private TimeVideoCutControlView cutControlView;
    private VideoProject videoProject;
    private VideoPlayView videoPlayView;
    private long startTime;
    private long endTime;
    private RecyclerView recyclerView;
    private PreviewAllPartAdapter adapter;
    private PlayerListener playListener;
    private View cursor;
    /**
     * These are given in dp and converted to pixels once in iniView, so after construction all
     * three hold pixel sizes.
     */
    private int padding = 15, cursorWidth = 6, cursorHeight = 50;
    private RectF cursorRect, cursorTouchRect;
    private float touchX;
    private long playTime;
    private double totalTime;
    private Handler handler = new Handler();

    private int viewWidth;
    private SimpleDateFormat  formatter;
    private TextView textView;
    private VideoPart videoPart;
    private int oldStartFrame, oldEndFrame;
    private FrameLayout secondaryContent;

    public VideoCutView(@NonNull Context context) {
        super(context);
        iniView();
    }

    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_video_cut, this,true);
        //阻止穿透
        view.setOnClickListener(null);

        // Formats a millisecond span as minutes and seconds; the zone is GMT so no local offset is
        // added, e.g. 75000 ms shows as 01:15.
        formatter = new SimpleDateFormat("mm:ss", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

        secondaryContent = (FrameLayout)findViewById(R.id.fl_secondary_content);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        textView = (TextView) findViewById(R.id.text_view);
        textView.setTypeface(RightVideoApplication.TextFont);
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutAnimation(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        cursor = findViewById(R.id.cursor);
        cutControlView = (TimeVideoCutControlView) findViewById(R.id.time_fx_control_view);

        cutControlView.setLifeColor(Color.parseColor("#B2000000"));
        cutControlView.setListener(new TimeVideoCutControlView.TimeVideoCutControlListener() {
            @Override
            public void onChangeStart(long time) {
                startTime = time;
                // The preview jumps to the frame at the new start, found by dividing by the time
                // per frame and truncating: 2030 ms at 40 ms per frame is frame 50.
                videoPlayView.setPreviewFrameNumber((int) (startTime / videoPart.getFrameWaitTime()));
                toTime();
                if (listener != null){
                    listener.onPause();
                }
            }

            @Override
            public void onChangeEnd(long time) {
                endTime = time;
                videoPlayView.setPreviewFrameNumber((int) (endTime / videoPart.getFrameWaitTime()));
                toTime();
                if (listener != null){
                    listener.onPause();
                }
            }

            @Override
            public void onMoveTime(long start, long end) {
                // Both handles moved together, so both times are taken and the preview follows the
                // start.
                startTime = start;
                endTime = end;
                videoPlayView.setPreviewFrameNumber((int) (startTime / videoPart.getFrameWaitTime()));
                cutControlView.invalidate();
                toTime();
                if (listener != null){
                    listener.onPause();
                }
            }

            private void toTime() {
                // Builds the duration label. 340 ms is taken off the span first, unless that would
                // go below zero. Spans up to 1000 ms are formatted as they are. Longer ones are
                // rounded to whole seconds, e.g. a 5840 ms span becomes 5500 ms, 5.5 s rounds to
                // 6, and the label shows 00:06.
                long allTime = endTime - startTime - 340;

                if (allTime < 0) {
                    allTime = endTime - startTime;
                }
                String sss;
                if (allTime <= 1000) {
                    sss = formatter.format(allTime);
                } else {
                    float f = allTime / 1000.0F;
                    long aa = Math.round(f) * 1000;
                    sss = formatter.format(aa);
                }
                textView.setText(sss);
            }
        });


        padding = ScreenInfoUtil.dip2px(getContext(), padding);
        cursorWidth = ScreenInfoUtil.dip2px(getContext(), cursorWidth);
        cursorHeight = ScreenInfoUtil.dip2px(getContext(), cursorHeight);
        cursorRect = new RectF();
        cursorTouchRect = new RectF();
        findViewById(R.id.touch_view).setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // On press, the cursor's rectangle is widened by 6 dp on each side so it is
                    // easier to grab; only a press inside it starts a drag and records the start
                    // x.
                    int tw = ScreenInfoUtil.dip2px(getContext(), 6.0F);
                    cursorTouchRect.set(cursorRect);
                    cursorTouchRect.left -= tw;
                    cursorTouchRect.right += tw;

                    if (cursorTouchRect.contains(event.getX(), event.getY())) {
                        touchFlag = true;
                        touchX = event.getX();
                    } else {
                        touchFlag = false;
                    }
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    touchFlag = true;

                    // Drag distance becomes time in proportion to the strip width: with a 990 px
                    // strip and a 30000 ms project, 33 px is 1000 ms. A step is applied only if
                    // playTime stays at 0 or above and below totalTime. Otherwise touchX is kept,
                    // so later moves are measured from the last accepted point.
                    float ddx = event.getX() - touchX;
                    double dt = ddx / (viewWidth) * totalTime;
                    if (0 <= playTime + dt && playTime + dt < totalTime) {
                        playTime += dt;
                        touchX = event.getX();

                        if (videoProject != null) {
                            // The project maps the new time to a frame index, and that frame is
                            // shown as the preview.
                            int frame = videoProject.getFrameIndexAt(playTime);
                            videoPlayView.setPreviewFrameNumber(frame);
                            if (listener != null){
                                listener.onPause();
                            }
                        }
                    }
                } else if(event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL){
                    touchFlag = false;
                }
                // The cursor is repositioned on every event, and returning touchFlag consumes the
                // event only while a drag is under way.
                updateCursor();
                return touchFlag;
            }
        });

        // Cancel and OK differ only in the flag that release reads later; both leave closing the
        // view to the owner's onBack.
        findViewById(R.id.use_cut_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                isUseCut = false;
                if (listener != null){
                    listener.onBack();
                }
            }
        });
        findViewById(R.id.use_cut_ok).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                isUseCut = true;
                if (listener != null){
                    listener.onBack();
                }
            }
        });
    }

    public void setData(VideoProject videoProject, final VideoPlayView videoPlayView,long playTime) {
        this.videoProject = videoProject;
        // Parts are merged before index 0 is read, so the trim acts on the merged part.
        videoProject.mergeVideoParts();

        this.videoPart = videoProject.getVideoPart(0);
        this.videoPlayView = videoPlayView;
        this.playListener = videoPlayView.getPlayListener();
        this.playTime = playTime;

        if (videoPart != null) {
            // The saved range is turned into times: frames 25 to 250 at 40 ms per frame give 1000
            // to 10000 ms. The part is then opened to frames 0 to frameCount - 2 so the whole
            // source can be chosen, e.g. 0 to 298 for 300 frames. oldStartFrame and oldEndFrame
            // keep the range that cancel restores.
            startTime = (long) (videoPart.getStartFrame() * videoPart.getFrameWaitTime());
            endTime = (long) (videoPart.getEndFrame() * videoPart.getFrameWaitTime());
            oldStartFrame = videoPart.getStartFrame();
            oldEndFrame = videoPart.getEndFrame();
            videoPart.setFrameRange(0,videoPart.getSource().getFrameCount()-2);
        }
        adapter = new PreviewAllPartAdapter(getContext(), videoProject,true);
        // Eleven thumbnails share the screen width minus the padding on both sides: 1080 px with
        // 45 px padding gives 990 / 11 = 90 px each, 40 dp tall.
        int a = ScreenInfoUtil.getScreenWidth(getContext()) - padding * 2;
        a = a / 11;
        adapter.setThumbWidth(a);
        adapter.setThumbHeight(ScreenInfoUtil.dip2px(getContext(), 40.0F));
        adapter.setThumbCount(11);
        recyclerView.setAdapter(adapter);
        cutControlView.setViewWidth(adapter.getShowPartWidth());

        reTotalTime();
        cutControlView.setStartTime(startTime);
        cutControlView.setEndTime(endTime);

        // The cursor is placed after a 100 ms delay because updateCursor takes its width from
        // recyclerView, which must be laid out first.
        handler.postDelayed(() -> {
            updateCursor();
            invalidate();
        }, 100);


        // Replaces the player's listener until release, which restores the one saved above. The
        // cursor follows playback unless a preview frame is being shown. Reaching endTime or
        // stopping seeks back to startTime, so playback loops over the selection.
        videoPlayView .setVideoPlayListener(new VideoPlayListener() {
            @Override
            public void playTime(long playTime, String info) {
                if (videoPlayView != null) {
                    if(!videoPlayView.isPreview())
                    setProgress(playTime);
                    if (playTime >= endTime) {
                        videoPlayView.seekPlayTime(startTime);
                    }
                }
            }
            @Override
            public void stop() {
                if (videoPlayView != null) {
                    videoPlayView.seekPlayTime(startTime);
                }
            }
        });

        videoPlayView .seekPlayTime(startTime);
    }



    private void reTotalTime() {
        // The cursor math uses this rounded duration, while the control view gets the unrounded
        // value.
        totalTime = Math.round(videoProject.getTotalDuration());
        cutControlView.setTotalTime(videoProject.getTotalDuration());
    }

    /**
     * Playback updates are ignored while the user drags the cursor, so the two do not fight over
     * its position; the view is redrawn either way.
     */
    public void setProgress(long pro){
        if(!touchFlag){
            playTime = pro;
            updateCursor();
        }
        invalidate();
    }



    /**
     * Must follow setData. Only after OK are the times turned back into frames by rounding. For
     * example, 2020 ms at 40 ms per frame is 50.5, which becomes frame 51. Otherwise the range from
     * before setData is put back.
     */
    public void release(){
        if (adapter != null) {
            adapter.release();
        }
        if (isUseCut){
            double t = videoPart.getFrameWaitTime();
            int s = (int) Math.round(startTime / t);
            int e = (int) Math.round(endTime / t);
            videoPart.setFrameRange(s,e);
        } else {
            videoPart.setFrameRange(oldStartFrame, oldEndFrame);
        }

        // The backup swap runs only after the frame range has been written, then the player gets
        // back the listener saved in setData.
        videoProject.swapVideoPartsWithBackup();
        videoPlayView .setVideoPlayListener(playListener);
    }

    /**
     * Maps playTime to a pixel offset along the strip: with 45 px padding, playTime 15000 of 30000
     * ms and a 990 px strip, the centre is at 540. With an 18 px cursor the left margin is 531.
     * The rectangle is kept for hit testing in the touch listener.
     */
    private void updateCursor() {
        viewWidth = recyclerView.getWidth();
        float left = padding + (float) (playTime / totalTime) * viewWidth;
        cursorRect.set(left - cursorWidth / 2, 0, left + cursorWidth / 2, cursorHeight);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) cursor.getLayoutParams();
        layoutParams.leftMargin = Math.round(cursorRect.left);
        cursor.setLayoutParams(layoutParams);
    }

    /**
     * True while the cursor is being dragged; the touch listener sets it and setProgress reads it.
     */
    boolean touchFlag = false;

    private videoCutViewListener listener;

    public void setListener(videoCutViewListener listener) {
        this.listener = listener;
    }

    public interface videoCutViewListener{
        void onPause();
        void onBack();
    }

    /**
     * Stays false unless OK is pressed, so a release after cancel, or with neither button pressed,
     * restores the saved frame range.
     */
    private boolean isUseCut = false;

}
