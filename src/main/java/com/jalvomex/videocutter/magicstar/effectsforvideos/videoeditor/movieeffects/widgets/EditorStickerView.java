/*
 * Bottom-panel editor for one sticker's timing. It holds a horizontal strip of video thumbnails, a
 * bar marking where each listed sticker sits in time, a highlighted span for the current sticker
 * and a draggable cursor for the play position. setData binds the sticker, project and list,
 * builds the thumbnail adapter once and schedules a cursor refresh. Playback moves the cursor
 * through setProgress, while dragging changes playTime directly and reports each new time through
 * onPlaySeek. Time maps to pixels linearly across the list width, offset by padding.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets;

import android.content.Context;
import android.graphics.RectF;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.R;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets.adapters.PreviewAllPartAdapter;

import java.util.List;

import mobi.alriro.ffplayerlib.core.TimeRange;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.parts.VideoPart;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

/**
 * 贴图编辑控件
 */

public class EditorStickerView extends FrameLayout {

    /**
     * Starts in dp and is converted to pixels in iniView; from then on it is the pixel offset of
     * the thumbnail strip from the view's left edge.
     */
    private int padding = 5;
    private RecyclerView recyclerView;
    private PreviewAllPartAdapter adapter;
    private ShowStickerPartTimeView showPartTimeView;
    private View showTimeView;
    private View doneButton;
    private View cursor;
    /**
     * The cursor's own bounds, rebuilt by updateCursor; cursorTouchRect is a widened copy used
     * only for hit testing on touch down.
     */
    private RectF cursorRect;
    private RectF cursorTouchRect;
    private List<VideoSticker> videoStickerList;
    private VideoSticker videoSticker;
    private VideoProject videoProject;

    /**
     * Rounded project duration, kept as a double so the time-to-pixel ratios divide without
     * integer truncation.
     */
    private double totalTime;
    /**
     * Cursor time in the same units as totalTime, set either by setProgress or by dragging.
     */
    private long playTime;
    /**
     * List width captured by each updateCursor call; the drag math uses the last captured value.
     */
    private int viewWidth;
    /**
     * X of the last accepted drag point, which deltas are measured from.
     */
    private float x;
    private EditTouchStickerListener listener;

    public EditorStickerView(@NonNull Context context) {
        super(context);
        iniView();
    }

    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.view_editor_touch_sticker, this, true);
        findViewById(R.id.btn_add_sticker).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.addSticker(videoSticker);
                }
            }
        });

        showPartTimeView = (ShowStickerPartTimeView) findViewById(R.id.show_part_time_view);
        doneButton = findViewById(R.id.btn_done);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutAnimation(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        showTimeView = findViewById(R.id.show_sticker_time_view);

        cursor = findViewById(R.id.cursor);
        padding = ScreenInfoUtil.dpToPx(getContext(), padding);
        // Field initializers run before the constructor body, so cursorWidth and cursorHeight
        // still hold 6 and 50 dp here and are replaced by their pixel sizes.
        cursorWidth = ScreenInfoUtil.dpToPx(getContext(), cursorWidth);
        cursorHeight = ScreenInfoUtil.dpToPx(getContext(), cursorHeight);

        cursorRect = new RectF();
        cursorTouchRect = new RectF();

        findViewById(R.id.touch_view).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // The hit area is the cursor rect widened by 6 dp on each side, so the thin
                    // cursor is easier to grab.
                    int touch = ScreenInfoUtil.dpToPx(getContext(), 6.0F);
                    cursorTouchRect.set(cursorRect);
                    cursorTouchRect.left -= touch;
                    cursorTouchRect.right += touch;
                    if (cursorTouchRect.contains(event.getX(), event.getY())) {
                        touchFlag = true;
                        x = event.getX();
                    } else {
                        // Returning false for a missed down leaves the gesture unconsumed by this
                        // listener.
                        touchFlag = false;
                    }
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    touchFlag = true;
                    // Finger movement is scaled to time by the list width: with viewWidth 1000 px
                    // and totalTime 10000, a 50 px move gives 500.
                    double deltaTime = (event.getX() - x) / viewWidth * totalTime;
                    // A step that would leave [0, totalTime) is dropped and x is not moved, so the
                    // next move is measured from the last accepted point; the compound add
                    // truncates the double delta into the long playTime.
                    if (0 <= playTime + deltaTime && playTime + deltaTime < totalTime) {
                        playTime += deltaTime;
                        x = event.getX();

                        if (listener != null) {
                            listener.onPlaySeek(playTime);
                        }
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    touchFlag = false;
                }
                // Runs for every event type, so the cursor reflects playTime even on down and up.
                updateCursor();
                return touchFlag;
            }
        });
    }

    public void setData(VideoSticker videoSticker, VideoProject videoProject, VideoPart videoPart, long playTime, List<VideoSticker> videoStickerList) {
        this.videoProject = videoProject;
        this.videoSticker = videoSticker;
        this.videoStickerList = videoStickerList;
        // While editing, the sticker shows its border with the alpha animation off; release sets
        // both back.
        if (videoSticker != null) {
            videoSticker.setShowBorder(true);
            videoSticker.setShowAlphaAnim(false);
        } else {
            showTimeView.getLayoutParams().width = 0;
        }
        showTimeView.getLayoutParams().width = 0;
        setPartList(videoStickerList);
        this.playTime = playTime;
        // The adapter is built only on the first call that supplies a part, so later setData calls
        // keep the same thumbnails.
        if (videoPart != null && adapter == null) {
            Log.i("addEditStickerView","setData: ");
            adapter = new PreviewAllPartAdapter(getContext(), videoProject, true);

            // Eleven thumbnails share the screen width minus the padding on both sides: a 1080 px
            // screen with 15 px padding gives (1080 - 30) / 11 = 95 px each, with integer division
            // dropping the remainder.
            int thumbWidth = (ScreenInfoUtil.getScreenWidth(getContext()) - padding * 2) / 11;
            adapter.setThumbWidth(thumbWidth);
            adapter.setThumbHeight(ScreenInfoUtil.dpToPx(getContext(), 40.0F));
            adapter.setThumbCount(11);
            recyclerView.setAdapter(adapter);
        }
        totalTime = Math.round(videoProject.getTotalDuration());

        // getWidth() returns 0 until the list is laid out, so this run 100 ms later recomputes the
        // cursor and, through invalidate, the sticker span.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateCursor();
                invalidate();
            }
        }, 100);

        showPartTimeView.setTotalTime((long) totalTime);
    }

    public void setPartList(List<? extends TimeRange> partList) {
        showPartTimeView.setPartList(partList);
    }

    /**
     * While the finger holds the cursor, playback progress is ignored so the two do not pull the
     * cursor apart; invalidate still runs so the sticker span redraws.
     */
    public void setProgress(long progress) {
        if (!touchFlag) {
            playTime = progress;
            updateCursor();
        }
        invalidate();
    }

    /**
     * Start and length are taken as fractions of the project duration and scaled by the list
     * width: start 2000 and duration 3000 out of 10000 on a 1000 px list give a span 300 px wide
     * at 200 px plus padding. Nothing happens without a sticker.
     */
    public void updateStickerTime() {
        if (videoSticker != null) {
            float width = recyclerView.getWidth();
            double mDuration = (double) videoSticker.getDuration() / videoProject.getTotalDuration();
            double mStart = (double) videoSticker.getStartTime() / videoProject.getTotalDuration();
            int timeViewWidth = (int) Math.round(mDuration * width);
            int left = (int) Math.round(width * mStart);
            left += padding;
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) showTimeView.getLayoutParams();
            layoutParams.leftMargin = left;
            layoutParams.width = timeViewWidth;
            showTimeView.setLayoutParams(layoutParams);
            showPartTimeView.setPlayTime(playTime);
        }
    }

    /**
     * Every redraw request also lays out the sticker span again and redraws the part-time bar.
     */
    @Override
    public void invalidate() {
        super.invalidate();
        updateStickerTime();
        showPartTimeView.invalidate();
    }

    /**
     * Only restores the sticker's display flags; the thumbnail adapter is freed separately by
     * releaseAdater.
     */
    public void release() {
        if (videoSticker != null) {
            videoSticker.setShowBorder(false);
            videoSticker.setShowAlphaAnim(true);
        }
    }

    public void releaseAdater() {
        if (adapter != null) {
            adapter.release();
        }
    }


    public void setListener(EditTouchStickerListener listener) {
        this.listener = listener;
    }

    public void setDoneListener(OnClickListener listener) {
        doneButton.setOnClickListener(listener);
    }


    // 滑动块宽
    private int cursorWidth = 6;
    // 滑动块高
    private int cursorHeight = 50;
    /**
     * True while a drag is in progress: set by a down inside the hit area or by any move, and
     * cleared on up or cancel.
     */
    boolean touchFlag = false;

    /**
     * Bound to the looper of the thread that built the view and used only for the delayed refresh
     * in setData.
     */
    private Handler handler = new Handler();


    /**
     * Centres the cursor at padding plus the played fraction of the list width: playTime 2500 of
     * 10000 on a 1000 px list with 15 px padding gives 265 px. The rect extends half the cursor
     * width on each side, halved with integer division.
     */
    public void updateCursor() {
        viewWidth = recyclerView.getWidth();
        float c = padding + (float) (playTime / totalTime) * viewWidth;
        cursorRect.set(c - cursorWidth / 2, 0, c + cursorWidth / 2, cursorHeight);
        LayoutParams layoutParams = (LayoutParams) cursor.getLayoutParams();
        layoutParams.leftMargin = Math.round(cursorRect.left);
        cursor.setLayoutParams(layoutParams);
    }

    /**
     * onPlaySeek receives each accepted drag time, and addSticker receives the current sticker,
     * which may be null, when the add button is tapped.
     */
    public interface EditTouchStickerListener {
        void onPlaySeek(long progress);
        void addSticker(VideoSticker mVideoSticker);
        void reTextEdit(VideoSticker videoSticker);
    }
}
