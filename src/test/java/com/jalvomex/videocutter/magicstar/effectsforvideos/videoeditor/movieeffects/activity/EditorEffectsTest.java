/*
 * Robolectric tests of the editor's effects panel, touch-magic panel, watermark dialog and exit
 * dialog, run on a generated 4 s clip at 10 fps. Setup writes the red icon PNG that the effect
 * lists draw on, then opens the editor. Each recording test waits until playback passes frame 5,
 * stops it, and uses pausedTime for the start. It then picks an item and sends touches to the play
 * view, and checks the project's filter, overlay and touch-animation lists. hold sends touches
 * with real waits in between and returns the settled stop time, which the tests compare against
 * the recorded part's end.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.activity.EditorTestSupport.*;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.R;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.view.VideoPlayView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.frame.PassThroughFramePart;
import mobi.alriro.ffplayerlib.parts.FilterPart;
import mobi.alriro.ffplayerlib.player.PlayerSettings;
import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.FireworksAnimPart;
import mobi.alriro.lib.filter.gpu.GPUFilterType;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The editor's effects panel, touch magic, watermark and back, on a 4 s clip at 10 fps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorEffectsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private VideoActivity editor;
    private VideoPlayView playView;
    private VideoProject project;

    @Before
    public void open() throws Exception {
        // the effect and touch lists draw their items on the picture GalleryActivity saves; the
        // editor is opened without the gallery, so the test saves it as the gallery does
        File dir = new File(Environment.getExternalStorageDirectory(), PlayerSettings.appName + "/videoicon");
        // The directory must exist before the PNG can be written into it.
        dir.mkdirs();
        // A 200x200 solid red bitmap is enough for the lists to draw their items on.
        Bitmap icon = Bitmap.createBitmap(200, 200, Bitmap.Config.RGB_565);
        icon.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "icon.png"))) {
            icon.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        editor = openEditor(ffmpeg(tmp.getRoot(), "clip.mp4", "testsrc=s=160x120:r=10:d=4"));
        playView = editor.getPlayView();
        project = VideoActivity.videoProject;
    }

    @Test
    public void holdingRecordsAFilterAndAnAnimatedEffectDeleteRemovesTheLastRange() throws Exception {
        // Waits until playback has passed frame 5, so the recorded start is later than the clip's
        // first frame.
        waitFor(() -> playView.getNowPartFrameNumber() >= 5);
        editor.findViewById(R.id.btn_play).performClick();
        long down = pausedTime();

        // "Psychedlic", a GPU filter: held from the paused time until the finger lifts
        pick(editor.findViewById(R.id.filter_list), 6);
        // The finger stays down for 800 ms and is then lifted. The returned stop time is compared
        // to the filter's end with a 100 ms tolerance, one frame at 10 fps.
        long up = hold(800);
        assertEquals(1, project.getFilterParts().size());
        FilterPart filter = project.getFilterParts().get(0);
        assertEquals(GPUFilterType.PSYCHEDLIC, filter.getFilterType());
        assertEquals(down, filter.getStartTime());
        assertEquals(up, filter.getEndTime(), 100);

        // "Falling", an animated frame: it runs on until 100 ms past the last played time
        pick(editor.findViewById(R.id.filter_list), 2);
        long up2 = hold(500);
        assertEquals(1, project.getOverlayParts().size());
        AbsTouchAnimPart frame = (AbsTouchAnimPart) project.getOverlayParts().get(0);
        assertTrue(frame instanceof PassThroughFramePart);
        // The animated frame is listed both as an overlay and as a touch animation, so deleting it
        // has to clear both lists.
        assertTrue(project.getTouchAnimParts().contains(frame));
        assertEquals(up, frame.getStartTime(), 100);
        // The frame's end is 100 ms past the stop time after the lift, with the same one-frame
        // tolerance.
        assertEquals(up2 + 100, frame.getEndTime(), 100);

        // delete takes the filter (listed last), then the frame
        View del = editor.findViewById(R.id.btn_del);
        assertEquals(View.VISIBLE, del.getVisibility());
        // The first delete removes the most recent range (the filter) and leaves the frame, which
        // the second delete removes.
        del.performClick();
        assertTrue(project.getFilterParts().isEmpty());
        assertEquals(1, project.getOverlayParts().size());
        del.performClick();
        assertTrue(project.getOverlayParts().isEmpty());
        assertTrue(project.getTouchAnimParts().isEmpty());
    }

    @Test
    public void touchMagicSwipeAddsTheAnimationDeleteRemovesIt() throws Exception {
        waitFor(() -> playView.getNowPartFrameNumber() >= 5);
        editor.findViewById(R.id.btn_touch).performClick();
        long down = pausedTime();

        // "Fireworks", then a swipe on the video
        pick(editor.findViewById(R.id.fl_secondary_content).findViewById(R.id.recycler_view), 2);
        touch(playView, MotionEvent.ACTION_DOWN, 100, 100);
        // The pauses between the down, move and up events give the player time to advance while
        // the swipe is recorded.
        sleepIdling(300);
        touch(playView, MotionEvent.ACTION_MOVE, 140, 120);
        sleepIdling(300);
        touch(playView, MotionEvent.ACTION_UP, 140, 120);
        assertEquals(1, project.getTouchAnimParts().size());
        AbsTouchAnimPart part = project.getTouchAnimParts().get(0);
        assertTrue(part instanceof FireworksAnimPart);
        // The start is compared exactly to the time of the paused frame, with no tolerance.
        assertEquals(down, part.getStartTime());
        assertTrue(part.getEndTime() > down);

        editor.findViewById(R.id.btn_del).performClick();
        assertTrue(project.getTouchAnimParts().isEmpty());
    }

    @Test
    public void watermarkStaysWhenNoRewardCame() {
        View watermark = playView.findViewById(R.id.btn_watermark);
        watermark.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With no reward arriving, tapping the dialog's buttons closes it; the watermark stays
        // visible and a canvas style is still set.
        dialog.findViewById(R.id.buttons_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNotNull(project.getCanvasStyle());
        assertEquals(View.VISIBLE, watermark.getVisibility());
    }

    @Test
    public void backAsksKeepEditingStaysLeaveGoesHomeAndReleasesTheProject() throws Exception {
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // On the back key's dialog this button keeps editing: the dialog closes, the editor stays
        // open and the same project remains in place.
        dialog.findViewById(R.id.btn_exit_ok).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(editor.isFinishing());
        assertSame(project, VideoActivity.videoProject);

        editor.findViewById(R.id.btn_back).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit_cancel).performClick();
        // the project goes after 1 s on a worker thread, the editor 100 ms later
        waitFor(() -> VideoActivity.videoProject == null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(editor.isFinishing());
        Intent home = shadowOf(editor).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The getIntExtra default is 0, so the check fails if the extra is absent.
        assertEquals(VideoActivity.PROJECT_FROM_NEW, home.getIntExtra(VideoActivity.PROJECT_TYPE_KEY, 0));
    }

    /** The time of the frame shown once the player has stopped (its position is the next frame). */
    private long pausedTime() throws Exception {
        // settle waits until the frame number stops changing. That number is the next frame to
        // show, so 1 is subtracted to get the frame on screen.
        return project.getTimeAtFrame(settle(() -> playView.getNowPartFrameNumber()) - 1);
    }

    private static void pick(RecyclerView list, int position) throws Exception {
        list.scrollToPosition(position);
        // The 100 ms idle lets the list bind the scrolled-to position before its holder is looked
        // up.
        sleepIdling(100);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.effect_item).performClick();
    }

    /** Holds a finger on the video for ms, drawing across it; the time where the player stopped. */
    private long hold(long ms) throws Exception {
        touch(playView, MotionEvent.ACTION_DOWN, 100, 100);
        // Real time passes while the finger is down, so the player keeps running and the range
        // grows.
        sleepIdling(ms);
        touch(playView, MotionEvent.ACTION_MOVE, 140, 120);
        touch(playView, MotionEvent.ACTION_UP, 140, 120);
        return pausedTime();
    }
}
