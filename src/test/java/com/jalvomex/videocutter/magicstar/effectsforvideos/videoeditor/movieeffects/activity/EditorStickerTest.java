package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.activity.EditorTestSupport.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.R;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets.EditorStickerView;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets.StickerLongTouchWarnView;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets.StickerSelectView;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets.TouchMagicSwipeWarnView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.mementos.TouchVideoStickerMemento;
import mobi.alriro.ffplayerlib.resource.TouchGifVideoSticker;
import mobi.alriro.ffplayerlib.resource.TouchVideoSticker;
import mobi.alriro.ffplayerlib.resource.TouchWebpVideoSticker;
import mobi.alriro.ffplayerlib.resource.VideoSticker;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The sticker panel: stickers picked from the asset groups, then selected, brought to the front,
 * moved, scaled, rotated, recorded along a path and deleted with gestures on the video.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorStickerTest {

    // picker tabs: 1 emoji (PNG images), 2 qmoji (GIF), 8 cmoji (animated WebP)
    private static final int IMAGES = 1, GIFS = 2, WEBPS = 8;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private VideoActivity editor;
    private View stickerView;
    private float dp;

    @Before
    public void open() throws Exception {
        // 8 s at 10 fps: the project is 7.8 s
        editor = openEditor(ffmpeg(tmp.getRoot(), "grid.mp4", "testsrc=s=160x120:r=10:d=8"));
        stickerView = editor.findViewById(R.id.draw_sticker_view);
        dp = editor.getResources().getDisplayMetrics().density;
    }

    @Test
    public void imageGifAndWebpStickersAreAddedForThreeSecondsAndBroughtToTheFront() throws Exception {
        ViewGroup panel = editor.findViewById(R.id.bottom_fl_2);
        editor.findViewById(R.id.btn_sticker).performClick();
        assertTrue(panel.getChildAt(0) instanceof StickerSelectView);
        pick(IMAGES);
        assertTrue(panel.getChildAt(0) instanceof EditorStickerView);
        // its time bar shows the sticker's 3 s of the project
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        double part = 3000.0 / VideoActivity.videoProject.getTotalDuration();
        assertEquals(Math.round(part * panel.findViewById(R.id.recycler_view).getWidth()),
                panel.findViewById(R.id.show_sticker_time_view).getLayoutParams().width);
        panel.findViewById(R.id.btn_done).performClick();
        // with a sticker placed, the tab opens the sticker editor; its "+" opens the picker
        editor.findViewById(R.id.btn_sticker).performClick();
        assertTrue(panel.getChildAt(0) instanceof EditorStickerView);
        panel.findViewById(R.id.btn_add_sticker).performClick();
        pick(GIFS);
        panel.findViewById(R.id.btn_add_sticker).performClick();
        pick(WEBPS);
        // paused, the WebP sticker already shows its first frame
        VideoSticker webp = VideoActivity.videoProject.getVideoStickers().get(2);
        Bitmap shown = Bitmap.createBitmap(stickerView.getWidth(), stickerView.getHeight(), Bitmap.Config.ARGB_8888);
        webp.draw(new Canvas(shown), webp.getStartTime());
        assertEquals(0xFF, Color.alpha(shown.getPixel(160, 120)));

        List<VideoSticker> stickers = VideoActivity.videoProject.getVideoStickers();
        assertEquals(3, stickers.size());
        assertSame(TouchVideoSticker.class, stickers.get(0).getClass());
        assertSame(TouchGifVideoSticker.class, stickers.get(1).getClass());
        assertSame(TouchWebpVideoSticker.class, stickers.get(2).getClass());
        int showWidth = Math.round(editor.getResources().getDisplayMetrics().widthPixels / 6f);
        for (VideoSticker sticker : stickers) {
            assertEquals(3000, sticker.getDuration());
            // each sits at the video's centre, scaled to the group's show width
            long time = sticker.getStartTime();
            assertEquals(new PointF(160, 120), center(sticker, time));
            assertEquals(showWidth, sticker.getWidth() * scale(sticker.getShowMatrix(time)), 0.01);
        }

        // with the WebP one (selected) dragged aside, a tap on the centre selects the GIF there,
        // a double tap brings it to the front
        VideoSticker gif = stickers.get(1);
        tapAwayHints();
        gesture(new float[][]{{160, 120}}, new float[][]{{200, 120}}, new float[][]{{240, 120}});
        gesture(new float[][]{{160, 120}});
        assertTrue(gif.isShowBorder());
        gesture(new float[][]{{160, 120}});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        gesture(new float[][]{{160, 120}});
        assertSame(gif, stickers.get(2));
    }

    @Test
    public void stickerIsDraggedPinchedRotatedAndDeletedOnTheVideo() throws Exception {
        TouchVideoSticker sticker = addImageSticker();
        long time = sticker.getStartTime();
        Matrix placed = sticker.getLocationList().get(0).matrix;
        float placedScale = scale(placed);

        // drag by (-30, -20): the sticker's centre follows the finger, its state keeps the scale
        gesture(new float[][]{{160, 120}}, new float[][]{{145, 110}}, new float[][]{{130, 100}});
        assertEquals(new PointF(130, 100), center(sticker, time));
        assertEquals(1, sticker.getLocationList().size());
        assertEquals(placedScale, scale(sticker.getLocationList().get(0).matrix), 0.001);

        // pinch from 20 px to 30 px apart: half as big again, still centred
        gesture(new float[][]{{130, 100}}, new float[][]{{130, 100}, {140, 100}},
                new float[][]{{120, 100}, {140, 100}}, new float[][]{{115, 100}, {145, 100}});
        assertEquals(1.5f * placedScale, scale(sticker.getLocationList().get(0).matrix), 0.001);
        assertEquals(new PointF(130, 100), center(sticker, time));

        // the border's bottom-right control, moved an eighth of a turn round the centre: rotated
        // by 45 degrees, same size
        PointF corner = border(sticker, time, sticker.getWidth() + 8 * dp, sticker.getHeight() + 8 * dp);
        float r = corner.x - 130;
        gesture(new float[][]{{corner.x, corner.y}}, new float[][]{{130, 100 + r * (float) Math.sqrt(2)}});
        Matrix turned = sticker.getLocationList().get(0).matrix;
        assertEquals(45, Math.toDegrees(Math.atan2(values(turned)[Matrix.MSKEW_Y], values(turned)[Matrix.MSCALE_X])), 0.5);
        assertEquals(1.5f * placedScale, scale(turned), 0.01);
        assertEquals(new PointF(130, 100), center(sticker, time));

        // the border's top-left control deletes it and closes the sticker editor
        PointF delete = border(sticker, time, -8 * dp, -8 * dp);
        gesture(new float[][]{{delete.x, delete.y}});
        assertTrue(VideoActivity.videoProject.getVideoStickers().isEmpty());
        assertEquals(View.GONE, editor.findViewById(R.id.bottom_fl_2).getVisibility());
    }

    @Test
    public void holdingTheStickerRecordsItsPathWhileTheVideoPlays() throws Exception {
        TouchVideoSticker sticker = addImageSticker();
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, 160, 120);
        // held still past 200 ms, the next move starts the video and the recording
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        for (int i = 0; i <= 5; i++) {
            touch(down, MotionEvent.ACTION_MOVE, 160 - 10 * i, 120);
            sleepIdling(200);
        }
        touch(down, MotionEvent.ACTION_UP, 110, 120);
        List<Long> times = pathTimes(sticker);
        sleepIdling(300);
        // the finger's places over time (as a draft keeps them), no more once it is lifted; the
        // sticker follows them and now ends 100 ms after the last
        assertEquals(times, pathTimes(sticker));
        assertTrue(times.size() >= 3);
        long last = times.get(times.size() - 1);
        assertTrue(center(sticker, times.get(1)).x > 110);
        assertEquals(new PointF(110, 120), center(sticker, last));
        assertEquals(last + 100, sticker.getEndTime());
    }

    private static List<Long> pathTimes(TouchVideoSticker sticker) {
        List<Long> times = new ArrayList<>();
        for (TouchVideoStickerMemento.StickerPoint point : sticker.createMemento().getStickerPoints()) {
            times.add(point.time);
        }
        return times;
    }

    private TouchVideoSticker addImageSticker() throws Exception {
        editor.findViewById(R.id.btn_sticker).performClick();
        pick(IMAGES);
        tapAwayHints();
        return (TouchVideoSticker) VideoActivity.videoProject.getVideoStickers().get(0);
    }

    /** Shows the tab's page in the picker and taps its first sticker. */
    private void pick(int tab) {
        ViewGroup picker = editor.findViewById(R.id.bottom_fl_2);
        ViewPager pager = picker.findViewById(R.id.pager);
        ((ViewGroup) ((ViewGroup) picker.findViewById(R.id.indicator)).getChildAt(0)).getChildAt(tab).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        draw();
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                ((RecyclerView) pager.getChildAt(i)).getChildAt(0).performClick();
                break;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first-use hints over the screen (hold a sticker; swipe for effects) go with a tap each. */
    private void tapAwayHints() {
        ViewGroup root = editor.findViewById(R.id.root_layout);
        View top;
        while ((top = root.getChildAt(root.getChildCount() - 1)) instanceof StickerLongTouchWarnView
                || top instanceof TouchMagicSwipeWarnView) {
            top.performClick();
        }
    }

    /** Draws the window as the screen would: pages scroll, stickers place their border's controls. */
    private void draw() {
        View decor = editor.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** A quick gesture on the video: each step gives the fingers' places, in the sticker view. */
    private void gesture(float[][]... steps) {
        draw();
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, steps[0][0][0], steps[0][0][1]);
        float[][] last = steps[0];
        for (int i = 1; i < steps.length; i++) {
            if (steps[i].length == 2 && last.length == 1) {
                touch(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), steps[i]);
            } else {
                touch(down, MotionEvent.ACTION_MOVE, steps[i]);
            }
            last = steps[i];
        }
        if (last.length == 2) {
            touch(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), last);
        }
        touch(down, MotionEvent.ACTION_UP, last[0][0], last[0][1]);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void touch(long down, int action, float x, float y) {
        touch(down, action, new float[][]{{x, y}});
    }

    /** Sends the event to the window, as the screen does. */
    private void touch(long down, int action, float[][] fingers) {
        int[] at = new int[2];
        stickerView.getLocationInWindow(at);
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[fingers.length];
        MotionEvent.PointerCoords[] places = new MotionEvent.PointerCoords[fingers.length];
        for (int i = 0; i < fingers.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            places[i] = new MotionEvent.PointerCoords();
            places[i].x = at[0] + fingers[i][0];
            places[i].y = at[1] + fingers[i][1];
        }
        editor.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(),
                action, fingers.length, ids, places, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static PointF center(VideoSticker sticker, long time) {
        return border(sticker, time, sticker.getWidth() / 2f, sticker.getHeight() / 2f);
    }

    /** Where the sticker's point (x, y) shows on the video at the time. */
    private static PointF border(VideoSticker sticker, long time, float x, float y) {
        float[] point = {x, y};
        sticker.getShowMatrix(time).mapPoints(point);
        return new PointF(Math.round(point[0] * 10) / 10f, Math.round(point[1] * 10) / 10f);
    }

    private static float scale(Matrix matrix) {
        float[] v = values(matrix);
        return (float) Math.hypot(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y]);
    }

    private static float[] values(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }
}
